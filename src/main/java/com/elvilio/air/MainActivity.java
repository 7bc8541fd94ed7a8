/*
 * Hosts the four main tabs in a FragmentTabHost. Each tab takes its fragment, icon and title from
 * three parallel arrays at the same index. The activity replaces the layout set by BaseActivity
 * with activity_main and records any data URI from the launching intent in intentUrl. Changing tab
 * recolours the titles so that only the selected one is highlighted.
 */
package com.elvilio.air;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvilio.air.fragment.QualifiedFragment;
import com.elvilio.air.fragment.RecordFragment;
import com.elvilio.air.fragment.SettingFragment;
import com.elvilio.air.fragment.TrendFragment;

public class MainActivity extends BaseActivity {


    private FragmentTabHost mTabHost;
    /**
     * The three arrays must keep the same length and order: index i gives tab i its icon, its
     * title (also used as the tab id) and its fragment class.
     */
    private int[] imageButton = {R.drawable.selector_qualified, R.drawable.selecor_record, R.drawable.selector_trend, R.drawable.selector_setting};
    private String[] titles = {"合格证","记录","动态","我的"};
    private Class[] fragments = {QualifiedFragment.class, RecordFragment.class, TrendFragment.class, SettingFragment.class};

    private boolean isFirstGetIntent = true;
    /**
     * Holds the launching intent's data URI as a string, or stays empty when the intent has none.
     */
    public String intentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Calling setContentView again replaces the web view layout inflated by
        // BaseActivity.onCreate, so mWebView and the other base views are no longer part of what
        // is shown.
        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(R.id.tab_host);

        Log.e("pcw","oncreate");
        // isFirstGetIntent starts true on every new instance, so this block runs once for each
        // created activity.
        if(isFirstGetIntent){
            isFirstGetIntent = false;

            Uri data1 = getIntent().getData();
            Log.e("pcw","intent.getData");
            if(null!=data1){
                Log.e("pcw","data != null");
                intentUrl = data1.toString();
            }
        }

        // setup must run before addTab; fl_content is the container that holds the tab fragments.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_content);
        for (int i = 0; i < titles.length; i++) {
            // Titles also serve as tab ids, so onTabChanged can map an id back to its index.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titles[i]).setIndicator(getView(i));
            mTabHost.addTab(tabSpec, fragments[i], null);

        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are compared with the titles in order, and an unknown id changes
                // nothing. Example: choosing the third tab gives the id "动态", which calls
                // setTabTitleSelect(2).
                if (TextUtils.equals(tabId, titles[0])) {
                    setTabTitleSelect(0);
                } else if (TextUtils.equals(tabId, titles[1])) {
                    setTabTitleSelect(1);
                } else if (TextUtils.equals(tabId, titles[2])) {
                    setTabTitleSelect(2);
                } else if (TextUtils.equals(tabId, titles[3])) {
                    setTabTitleSelect(3);
                }
            }
        });
        // The listener is attached after the tabs are added, so the first tab's highlight is set
        // here directly.
        setTabTitleSelect(0);
    }


    /**
     * Colours a title blue when its position equals index and grey otherwise; children 0 to 3 are
     * fetched, so exactly four tabs must exist. Example: index 1 makes only the second title blue.
     */
    private void setTabTitleSelect(int index) {
        TextView title1 = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.text);
        TextView title2 = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.text);
        TextView title3 = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.text);
        TextView title4 = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.text);
        if (index == 0)
            title1.setTextColor(Color.parseColor("#1E82D2"));
        else
            title1.setTextColor(Color.parseColor("#AAAAAA"));
        if (index == 1)
            title2.setTextColor(Color.parseColor("#1E82D2"));
        else
            title2.setTextColor(Color.parseColor("#AAAAAA"));
        if (index == 2)
            title3.setTextColor(Color.parseColor("#1E82D2"));
        else
            title3.setTextColor(Color.parseColor("#AAAAAA"));
        if (index == 3)
            title4.setTextColor(Color.parseColor("#1E82D2"));
        else
            title4.setTextColor(Color.parseColor("#AAAAAA"));
    }


    /**
     * Inflates one tab indicator and sets its icon and title from index i; setTabTitleSelect later
     * finds the same title through R.id.text.
     */
    private View getView(int i) {
        View view = View.inflate(this, R.layout.layout_tabcontent, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.text);
        imageView.setImageResource(imageButton[i]);
        textView.setText(titles[i]);
        return view;
    }


}
