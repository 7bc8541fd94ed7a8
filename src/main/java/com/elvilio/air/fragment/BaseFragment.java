/*
 * Base class for the web-view fragments. On creation it keeps the host activity as mContext and
 * reads the stored card_id and ck strings, which default to empty.
 */
package com.elvilio.air.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvilio.air.utils.SPUtils;

public class BaseFragment extends Fragment {
    protected Context mContext;
    protected String card_id="";
    protected String ck="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        // These reads happen only in onCreate, so a later change to the stored values reaches
        // these fields only when a fragment is created again.
        card_id = (String) SPUtils.get(mContext, "card_id", "");
        ck = (String)SPUtils.get(mContext, "ck","");
    }
}
