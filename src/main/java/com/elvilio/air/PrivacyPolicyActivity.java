/*
 * Shows the privacy policy page. Both the back icon and the device back key step back through the
 * web view's history first. When no history is left, they start a new LoginActivity and close this
 * screen.
 */
package com.elvilio.air;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends BaseActivity {

    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView.loadUrl("https://h5.example/mobile/e-license/uavpassporth5/test/privacy.html");
        mWebView.setParam(isFirstLoad,ck,"",mTvTitle);

        // The new listener replaces the one set in BaseActivity that only finished the screen.
        ImageView ivBack = (ImageView)findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else {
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

    //点击返回键发生的操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }
            // LoginActivity closed itself when it opened this screen, so it is started again
            // before finishing; the key event is then still passed to super.
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
