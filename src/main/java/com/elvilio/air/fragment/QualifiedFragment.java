/*
 * Shows a details web page inside a fragment and keeps one inflated view for its whole lifecycle.
 * onCreateView builds the layout only when nothing is cached. onPause stores the current view in
 * cacheView, and onResume and the next onCreateView reuse it, so the page is not loaded again. The
 * host's intentUrl is appended to the address as an id when it is non-empty. The header's more
 * control opens PermiListActivity.
 */
package com.elvilio.air.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilio.air.MainActivity;
import com.elvilio.air.PermiListActivity;
import com.elvilio.air.R;
import com.elvilio.air.control.MWebView;

public class QualifiedFragment extends BaseFragment {
    private View view;
    private View cacheView;
    private MWebView mWebView;
    /**
     * Nothing here changes this flag, so setParam is always passed true.
     */
    private boolean isFirstLoad = true;
    private TextView mTvTitle;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view cached by an earlier onPause is returned as it is, which skips both inflation and
        // the page load.
        if (cacheView != null) view = cacheView;
        else {
            view = View.inflate(mContext, R.layout.fragment_common_webview, null);
            mWebView = (MWebView) view.findViewById(R.id.wv_fragment);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            View btnBack = view.findViewById(R.id.iv_back);
            TextView tvMore = (TextView) view.findViewById(R.id.tv_more);
            btnBack.setVisibility(View.GONE);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, PermiListActivity.class));
                }
            });
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException here.
            MainActivity activity = (MainActivity) getActivity();
            if (TextUtils.isEmpty(activity.intentUrl)) {
                mWebView.loadUrl("https://portal.example/mobile/e-license/uavpassporth5/test/details.html");
            } else {
                mWebView.loadUrl("https://portal.example/mobile/e-license/uavpassporth5/test/details.html?id=" + activity.intentUrl);
            }
            // Runs after loadUrl and hands the page both stored values from BaseFragment, ck and
            // card_id, plus the header title view.
            mWebView.setParam(isFirstLoad, ck, card_id, mTvTitle);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (cacheView != null) {
            Log.e("pcw", "Qualified cacheView != null");
            view = cacheView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view != null) {
            cacheView = view;
        }
    }

}
