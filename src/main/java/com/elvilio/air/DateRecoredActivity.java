/*
 * Shows the flight history page with the optional "param" intent extra appended to its address.
 */
package com.elvilio.air;

import android.os.Bundle;

public class DateRecoredActivity extends BaseActivity {

    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String param = getIntent().getStringExtra("param");
        // getStringExtra returns null when the extra is absent, and appending null would add the
        // text "null", so a missing extra becomes empty.
        if (param == null) param = "";
        mWebView.loadUrl("https://h5.example/mobile/e-license/uavpassporth5/test/flyHistory.html"+param);
        mWebView.setParam(isFirstLoad,ck,"",mTvTitle);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
