package com.ixsara.application;

import android.app.Application;

import com.ixsara.fragment.BorrowFragment2;
import com.ixsara.fragment.BorrowFragment2New;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static MyApplication instance;
    private BorrowFragment2 borrowFragment2;
    private BorrowFragment2New borrowFragment2New;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setBorrowFragment2(BorrowFragment2 borrowFragment2) {
        this.borrowFragment2 = borrowFragment2;
    }

    public void setBorrowFragment2New(BorrowFragment2New borrowFragment2New) {
        this.borrowFragment2New = borrowFragment2New;
    }
}
