/*
 * Shows the 1+x raise page in the shared web view. The on-screen back arrow and the hardware back
 * key both step back through the page history first. When there is no history left, they open
 * LoginActivity and close this screen.
 */
package com.elvilio.air;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.elvilio.air.bean.Config;

public class XAddCertActivity extends BaseActivity{
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.loadUrl(Config.H5BASEURL+"1+x/raise.html");
        mWebView.setParam(isFirstLoad,ck,"",mTvTitle);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as onKeyDown, so the arrow and the back key behave alike.
                if (mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    startActivity(new Intent(v.getContext(),LoginActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Consuming the key stops the activity from closing while there are still pages to go
            // back to.
            if (mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }else{
                // With no history, the screen opens the login screen and then falls through to the
                // default key handling.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
