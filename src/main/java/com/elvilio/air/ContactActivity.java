/*
 * Shows the contact page in the web view from BaseActivity, then hands the view the first-load
 * flag, the stored ck value and the title view.
 */
package com.elvilio.air;

import android.os.Bundle;

public class ContactActivity extends BaseActivity {

    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView.loadUrl("https://h5.example/mobile/e-license/uavpassporth5/test/contact.html");
        mWebView.setParam(isFirstLoad,ck,"",mTvTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
