/*
 * Opens the statistics page in the shared web view and hands it the base class's ck value and
 * title view, with no id.
 */
package com.elvilio.air;

import android.os.Bundle;

import com.elvilio.air.bean.Config;

public class StatisticActivity extends BaseActivity {
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.loadUrl(Config.H5BASEURL+"statistical.html");
        mWebView.setParam(isFirstLoad,ck,"",mTvTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
