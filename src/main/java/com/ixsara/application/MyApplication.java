/*
 * Application object that stores itself in a static field at process start and initialises
 * Universal Image Loader with its default configuration. Adapters that call
 * ImageLoader.getInstance().displayImage rely on that. It also holds one reference each to several
 * screens and fragments, set through the setters.
 */
package com.ixsara.application;

import android.app.Application;

import com.ixsara.activity.ExchangeDetailsActivity;
import com.ixsara.activity.MyLoanApplicationListActivity;
import com.ixsara.activity.MyLoanListActivity;
import com.ixsara.fragment.BorrowFragment2;
import com.ixsara.fragment.BorrowFragment2New;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /**
     * Stays null until onCreate runs, so getInstance returns null before that point.
     */
    private static MyApplication instance;
    /**
     * Each screen field holds whatever instance was last passed to its setter, and passing null
     * clears it.
     */
    private MyLoanApplicationListActivity myLoanApplicationListActivity;
    private ExchangeDetailsActivity exchangeDetailsActivity;
    private BorrowFragment2 borrowFragment2;
    private BorrowFragment2New borrowFragment2New;
    private MyLoanListActivity myLoanListActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the loader setup, so getInstance already works during the rest of
        // startup.
        instance = this;
        // ImageLoader must be initialised once before any displayImage call. Application.onCreate
        // runs before any activity is created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setMyLoanApplicationListActivity(MyLoanApplicationListActivity myLoanApplicationListActivity) {
        this.myLoanApplicationListActivity = myLoanApplicationListActivity;
    }

    public void setExchangeDetailsActivity(ExchangeDetailsActivity exchangeDetailsActivity) {
        this.exchangeDetailsActivity = exchangeDetailsActivity;
    }

    public void setBorrowFragment2(BorrowFragment2 borrowFragment2) {
        this.borrowFragment2 = borrowFragment2;
    }

    public void setBorrowFragment2New(BorrowFragment2New borrowFragment2New) {
        this.borrowFragment2New = borrowFragment2New;
    }

    public void setMyLoanListActivity(MyLoanListActivity myLoanListActivity) {
        this.myLoanListActivity = myLoanListActivity;
    }
}
