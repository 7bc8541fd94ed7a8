/*
 * Shows a history web page in a fragment and adds calendar and statistics image buttons to its
 * header. The buttons post message codes to mHandler: code 1 runs the page's Selectdate script and
 * code 2 opens StatisticActivity. As in the other web fragments, onPause keeps the inflated view
 * in cacheView so that the next onCreateView returns it without reloading the page. Only the ck
 * value is passed to the page; the card id slot gets an empty string.
 */
package com.elvilio.air.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilio.air.R;
import com.elvilio.air.StatisticActivity;
import com.elvilio.air.control.MWebView;

public class RecordFragment extends BaseFragment {
    private View view;
    private View cacheView;
    private MWebView mWebView;
    private TextView mTvTitle;
    private boolean isFirstLoad = true;
    private ImageButton btnCalander,btnStatistics;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only the two button listeners below send what values 1 and 2; any other value falls
            // through and does nothing.
            if (msg.what==1){
                // A javascript: URL calls the page's Selectdate function on the current document
                // instead of navigating to a new address.
                mWebView.loadUrl("javascript:Selectdate()");
                Log.e("pcw","calander");
            }else if (msg.what==2){
                startActivity(new Intent(mContext,StatisticActivity.class));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cacheView != null) view = cacheView;
        else {
            view = View.inflate(mContext, R.layout.fragment_common_webview, null);
            mWebView = (MWebView) view.findViewById(R.id.wv_fragment);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            View btnBack = view.findViewById(R.id.iv_back);
            View tvMore = view.findViewById(R.id.tv_more);
            btnBack.setVisibility(View.GONE);
            // The back and more controls are hidden because this screen uses the two image buttons
            // shown below instead.
            tvMore.setVisibility(View.GONE);

            btnCalander= (ImageButton) view.findViewById(R.id.btn_calander);
            btnStatistics= (ImageButton) view.findViewById(R.id.btn_statistics);
            btnCalander.setVisibility(View.VISIBLE);
            btnStatistics.setVisibility(View.VISIBLE);

            btnCalander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("pcw","btnCalander");
                    // The click only posts a message; the handler carries out the action on its
                    // own thread.
                    mHandler.sendEmptyMessage(1);
                }
            });
            btnStatistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("pcw","btnStatistics");
                    mHandler.sendEmptyMessage(2);
                }
            });

            mWebView.loadUrl("https://portal.example/mobile/e-license/uavpassporth5/test/flyHistory.html");
            // Unlike QualifiedFragment, this passes an empty string where card_id would go.
            mWebView.setParam(isFirstLoad, ck, "", mTvTitle);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cacheView != null) {
            Log.e("pcw", "record cacheView != null");
            view = cacheView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view != null) {
            Log.e("pcw", "record view != null");
            cacheView = view;
        }
    }
    /**
     * This only logs. cacheView still holds the view, so the next onCreateView returns the same
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("pcw", "Record onDestroyView");
    }
}
