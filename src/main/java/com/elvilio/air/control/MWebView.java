/*
 * Provides a WebView with fixed settings that links the web pages to native screens. Every
 * constructor calls init, which sets up JavaScript and storage and installs the two clients.
 * Callers store user and payment values through setParam, setCertID and setPayParam. Those values
 * are pushed into the page through n_sendUserInfo at each page start, and once more the first time
 * loading reaches 100 percent. Links that are not http go to native screens, with their query
 * values as intent extras. Page titles are copied into the given TextView, and file chooser
 * requests go to WebCameraHelper with mActivity.
 */
package com.elvilio.air.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvilio.air.utils.WebCameraHelper;

public class MWebView extends WebView {

    /**
     * Stays true until the first full load has sent the user info, and setParam can make it true
     * again.
     */
    private boolean mIsFirstLoad = true;
    /**
     * These values default to empty strings, so unset fields appear as empty slots in the
     * comma-joined user info.
     */
    private String mCk = "";
    private String mId = "";
    private String mCert_id = "";
    private String mPlaceId = "";
    private String mPlaceDateId = "";
    private String mExamDate = "";
    private TextView mTextView;
    private Activity mActivity;



    public MWebView(Context context) {
        super(context);
        init();
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only the id, ck and title view change here; the cert and payment values set by other calls
     * are kept.
     */
    public void setParam(boolean isFirstLoad,String ck,String id,TextView textView){
        mIsFirstLoad = isFirstLoad;
        mCk = ck;
        mId = id;
        mTextView = textView;
    }

    public void setCertID(String cert_id){
        mCert_id = cert_id;
    }

    /**
     * Replaces the activity that the file chooser options are shown on, which init sets to the
     * host activity.
     */
    public void setPayActivity(Activity activity){
        mActivity = activity;
    }

    public void setPayParam(String placeId,String placeDateId,String examDate){
        mExamDate = examDate;
        mPlaceDateId = placeDateId;
        mPlaceId = placeId;
    }

    public MWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // Makes a value safe to place inside a single-quoted JavaScript string
    public static String escapeJs(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(){
        // Inside a non-Activity context, mActivity stays null until setPayActivity sets it.
        if (getContext() instanceof Activity) mActivity = (Activity) getContext();
        WebSettings mWebSettings = getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // With caching off, every load goes to the network, so the pages always come from the
        // server.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);


        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                }else{
                    // Non-http links open a native screen; query parameters become intent extras
                    String params = url.substring(url.indexOf("?") + 1);
                    String[] splits = params.split("&");
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    // The branches are checked in this order, so a URL containing both "pay" and
                    // "exam" is treated as a pay link.
                    if(url.contains("pay")) {
                        for (int i = 0; i < splits.length; i++) {
                            String[] s = splits[i].split("=");
                            // Pairs with no value, such as "a" or "a=", are skipped. For "a=b=c"
                            // the value is taken as "b".
                            if (s.length < 2) continue;
                            if (s[0].equals("placeId")) {
                                intent.putExtra("placeId", s[1]);
                            }else if(s[0].equals("placeDateId")){
                                intent.putExtra("placeDateId",s[1]);
                            }
                            else if(s[0].equals("examDate")){
                                intent.putExtra("examDate",s[1]);
                            }
                            else if(s[0].equals("certId")){
                                intent.putExtra("certId",s[1]);
                            }
                        }
                    }else if(url.contains("exam")){
                        for (int i = 0; i < splits.length; i++) {
                            String[] s = splits[i].split("=");
                            if (s.length < 2) continue;
                            if(s[0].equals("certId")){
                                intent.putExtra("certId",s[1]);
                            }
                        }
                    }else if(url.contains("infor")){
                        for (int i = 0; i < splits.length; i++) {
                            String[] s = splits[i].split("=");
                            if (s.length < 2) continue;
                            if(s[0].equals("id")){
                                intent.putExtra("id",s[1]);
                            }
                        }
                    }else if(url.contains("flyHistory") && url.contains("?")){
                        // The extra keeps the leading "?", so "x/flyHistory?a=1" passes "?a=1".
                        intent.putExtra("param", url.substring(url.indexOf("?")));
                    }
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no screen handles this link; the page stays
                    }
                    // Non-http links are always consumed, even when no screen opened, so the
                    // WebView never tries to load them.
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Six fields are sent in a fixed order: id, ck, cert_id, placeId, placeDateId and
                // examDate. With only ck set to "abc", the page receives ",abc,,,,".
                final String userInfo =mId+","+ mCk+","+mCert_id+","+mPlaceId+","+mPlaceDateId+","+mExamDate;
                MWebView.this.loadUrl("javascript:n_sendUserInfo('"+escapeJs(userInfo)+"')");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The flag is cleared before sending, so this extra push happens once for each
                // setParam call.
                if(newProgress == 100 && mIsFirstLoad) {
                    mIsFirstLoad = false;
                    final String userInfo =mId+","+ mCk+","+mCert_id+","+mPlaceId+","+mPlaceDateId+","+mExamDate;
                    MWebView.this.loadUrl("javascript:n_sendUserInfo('"+escapeJs(userInfo)+"')");
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Uses the view passed to setParam, which must be set before the page reports its
                // title.
                mTextView.setText(title);
            }

            // File chooser callbacks outside the public WebChromeClient API
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
                WebCameraHelper.getInstance().showOptions(mActivity);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
                WebCameraHelper.getInstance().showOptions(mActivity);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
                WebCameraHelper.getInstance().showOptions(mActivity);
                // Returning true keeps the request open while the helper holds the callback and
                // shows its options.
                return true;
            }
        });
    }

}
