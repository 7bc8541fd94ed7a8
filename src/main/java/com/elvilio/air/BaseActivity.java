/*
 * Common base for the app's web-page screens. It reads the stored card_id and ck values, inflates
 * the shared web view layout, hides the more button and makes the back icon close the screen.
 * Subclasses call super.onCreate first and then load a page into mWebView, so every field set here
 * must exist before their own code runs. Activity results are passed on to the shared
 * WebCameraHelper instance, and showShare opens a one-key share panel.
 */
package com.elvilio.air;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elvilio.air.control.MWebView;
import com.elvilio.air.utils.SPUtils;
import com.elvilio.air.utils.WebCameraHelper;

public class BaseActivity extends FragmentActivity {

    MWebView mWebView ;
    ImageView ivBack;
    TextView more;
    TextView mTvTitle;
    protected Context mContext;
    protected String card_id = "";
    protected String ck = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // An empty string is passed as the default, so a user who has never logged in gets "" for
        // card_id and ck.
        card_id = (String)SPUtils.get(mContext, "card_id", "");
        ck = (String)SPUtils.get(mContext, "ck", "");

        // The layout must be set before the findViewById calls below, or each lookup returns null
        // and the listener setup throws.
        setContentView(R.layout.fragment_common_webview);

        mWebView = (MWebView) findViewById(R.id.wv_fragment);
        findViewById(R.id.tv_more).setVisibility(View.GONE);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        more = (TextView)findViewById(R.id.tv_more);
        more.setVisibility(View.GONE);
         mTvTitle = (TextView)findViewById(R.id.tv_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unchanged, so the singleton camera helper sees each request
        // code and result.
        WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fills a OnekeyShare panel with fixed title, text, image and link values and shows it over
     * this activity.
     */
    public void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle("无人机云合格证");
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.elvilio.air");
// text是分享文本
        oks.setText("通过无人机云执照查看驾驶照");
        oks.setFilePath("http://a.app.qq.com/o/simple.jsp?pkgname=com.elvilio.air");
// imageUrl是图片的网络路径
        oks.setImageUrl("http://img.example/images/link/comp_20141126125223-111.jpg");
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.elvilio.air");
        oks.setComment("无人机云合格证");
// site是分享此内容的网站名称
        oks.setSite("无人机云合格证");
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.elvilio.air");
// 启动分享GUI
        oks.show(this);

    }
}
