package com.ixsara.application;

import android.app.Application;

import com.ixsara.activity.ExchangeDetailsActivity;
import com.ixsara.activity.MyLoanApplicationListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static MyApplication instance;
    private MyLoanApplicationListActivity myLoanApplicationListActivity;
    private ExchangeDetailsActivity exchangeDetailsActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setMyLoanApplicationListActivity(MyLoanApplicationListActivity myLoanApplicationListActivity) {
        this.myLoanApplicationListActivity = myLoanApplicationListActivity;
    }

    public void setExchangeDetailsActivity(ExchangeDetailsActivity exchangeDetailsActivity) {
        this.exchangeDetailsActivity = exchangeDetailsActivity;
    }
}
