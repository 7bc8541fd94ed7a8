/*
 * Starts ShareSDK once when the app process is created, before any screen can call showShare.
 */
package com.elvilio.air;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

public class MyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        ShareSDK.initSDK(this);
    }
}
