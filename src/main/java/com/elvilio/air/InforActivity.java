/*
 * Shows the info page for the record id passed in the intent and adds a button that switches the
 * page between two languages. A click posts the current language code to a Handler on the main
 * thread. The handler flips the language field, labels the button with the other choice and
 * reloads the page with the new language query value. The first load always uses language 0.
 */
package com.elvilio.air;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InforActivity extends BaseActivity {

    private String id;
    private boolean isFirstLoad = true;
    private RelativeLayout btnLanguage;
    private TextView tvLanguage;
    private Handler  mHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          isFirstLoad = true;
          // The switch reads the field, not msg.what; the two agree because the click sends the
          // current value. Example: starting at CHINESE (0), one click loads language=1 and labels
          // the button "中文".
          switch (language){
              case CHINESE:
                  language = ENGLISH;
                  tvLanguage.setText("中文");
                  mWebView.loadUrl("https://h5.example/mobile/e-license/uavpassporth5/test/infor.html?language="+language);
                  mWebView.setParam(isFirstLoad,ck,id,mTvTitle);
                  break;
              case ENGLISH:
                  language = CHINESE;
                  tvLanguage.setText("English");
                  mWebView.loadUrl("https://h5.example/mobile/e-license/uavpassporth5/test/infor.html?language="+language);
                  mWebView.setParam(isFirstLoad,ck,id,mTvTitle);
                  break;
          }
      }
    };
    /**
     * These codes are sent as the language query value in the page address.
     */
    private final int ENGLISH = 1;
    private final int CHINESE = 0;

    private int language = CHINESE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is null when the extra is missing, and it is passed as it is to every setParam
        // call.
        id = getIntent().getStringExtra("id");

        btnLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        tvLanguage  = (TextView)findViewById(R.id.tv_language);
        btnLanguage.setVisibility(View.VISIBLE);
        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             mHandler.sendEmptyMessage(language);
            }
        });
        mWebView.loadUrl("https://h5.example/mobile/e-license/uavpassporth5/test/infor.html?language=0");
        mWebView.setParam(isFirstLoad,ck,id,mTvTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
