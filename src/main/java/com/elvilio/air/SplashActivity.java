/*
 * Shows a splash layout for two seconds and then routes the user by saved credentials. If either
 * the stored card_id or ck is missing, it goes to LoginActivity; otherwise it goes to
 * MainActivity. The splash closes in both cases.
 */
package com.elvilio.air;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvilio.air.utils.SPUtils;

public class SplashActivity extends Activity {

    private Context mContext;
    /**
     * Runs on the main thread after the delay and checks both stored values. An empty string
     * counts the same as a missing one.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String card_id = (String) SPUtils.get(mContext,"card_id","");
            String ck = (String) SPUtils.get(mContext,"ck","");
            if(TextUtils.isEmpty(card_id) || TextUtils.isEmpty(ck)){
                startActivity(new Intent(mContext,LoginActivity.class));
                finish();
            }else{
                startActivity(new Intent(mContext,MainActivity.class));
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;
        // The message code 1 is never read, so any message sent here triggers the routing.
        mHandler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending message so that leaving the splash early does not open another screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
