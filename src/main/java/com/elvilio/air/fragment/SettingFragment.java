/*
 * Shows the settings web page and exposes a JavaScript bridge named javaScriptInterface, through
 * which the page can log out, dial a number or start sharing. The dial path stores the number in
 * phoneNumber before it checks CALL_PHONE. If that permission is missing it requests it, and
 * onRequestPermissionsResult then opens the dialer with the stored number once the permission is
 * granted. Like the other web fragments it caches its view in onPause and returns that view from
 * onCreateView, but it has no onResume override.
 */
package com.elvilio.air.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.elvilio.air.LoginActivity;
import com.elvilio.air.MainActivity;
import com.elvilio.air.R;
import com.elvilio.air.control.MWebView;
import com.elvilio.air.utils.SPUtils;

public class SettingFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    private  View view;
    private  View cacheView;
    private MWebView mWebView;
    private boolean isFirstLoad=true;
    private TextView mTvTitle;

    /**
     * onRequestPermissionsResult matches this request code to recognise the call permission
     * request.
     */
    private final int PERMISSION_CALL=1;
    /**
     * callPhone sets this before any permission request, so the result callback can still dial the
     * number later. It stays null until the page first calls callPhone.
     */
    private String phoneNumber=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cacheView!=null) view=cacheView;
        else {
            view=View.inflate(mContext,R.layout.fragment_common_webview,null);
            mWebView= (MWebView) view.findViewById(R.id.wv_fragment);
            mTvTitle= (TextView) view.findViewById(R.id.tv_title);
            View btnBack=view.findViewById(R.id.iv_back);
            View tvMore=view.findViewById(R.id.tv_more);
            btnBack.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);

            mWebView.loadUrl("https://portal.example/mobile/e-license/uavpassporth5/test/set.html");
            mWebView.setParam(isFirstLoad,ck,"",mTvTitle);
            // The bridge is registered only when the view is first built; a cached view keeps the
            // bridge it already has.
            mWebView.addJavascriptInterface(new JavaScriptInterface(),"javaScriptInterface");
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view!=null) {
            Log.e("pcw", "setting view != null");
            cacheView = view;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both conditions are required, the matching request code and a granted first result. A
        // request that is interrupted delivers an empty array and is ignored.
        if (requestCode==PERMISSION_CALL && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // ACTION_DIAL only fills in the dialer. For a phone value of 12345 the data is
            // tel:12345, and the user still has to press call.
            Intent intent=new Intent(Intent.ACTION_DIAL);
            Uri data=Uri.parse("tel:"+phoneNumber);
            intent.setData(data);
            startActivity(intent);
        }
    }

    /**
     * The web page calls these methods through addJavascriptInterface, and they run on a WebView
     * background thread rather than on the main thread.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void exitLogin() {
            Log.e("pcw", "exitLogin");
            // Finishes the host and empties both stored values that BaseFragment reads, so any
            // fragment created afterwards gets empty card_id and ck. Then it opens LoginActivity.
            getActivity().finish();
            SPUtils.put(mContext,"card_id","");
            SPUtils.put(mContext,"ck","");
            startActivity(new Intent(getContext(), LoginActivity.class));
        }

        @JavascriptInterface
        public void callPhone(String phone) {
            Log.e("pcw","callphone");
            Intent intent=new Intent(Intent.ACTION_DIAL);
            phoneNumber=phone;
            Uri data=Uri.parse("tel:"+phone);
            intent.setData(data);
            // When CALL_PHONE is already granted the dialer opens at once. Otherwise the
            // fragment's requestPermissions sends the answer to onRequestPermissionsResult above,
            // which dials phoneNumber.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},PERMISSION_CALL);
                return;
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void startShare(){
            // Casts the host to MainActivity to call its showShare.
            Log.e("pcw", "startShare");
            ((MainActivity)getActivity()).showShare();
        }
    }

}
