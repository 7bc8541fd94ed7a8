/*
 * Login screen that collects an ID number, a name and a file number, checks them locally and sends
 * them through OkHttpMain. If a card_id and ck are already stored, it goes straight to
 * MainActivity. A reply with code 200 stores the returned card_id and ck and posts to a
 * main-thread Handler, which opens MainActivity and closes this screen. Any other code shows the
 * server's message in a dialog. Three underlined links lead to other screens, and each link closes
 * this one.
 */
package com.elvilio.air;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvilio.air.bean.LoginResponseBean;
import com.elvilio.air.http.GetDataListener;
import com.elvilio.air.http.OkHttpMain;
import com.elvilio.air.utils.DensityUtil;
import com.elvilio.air.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends Activity {

    /**
     * Overlay shown while a login attempt runs; it is hidden on every validation failure and when
     * a reply arrives.
     */
    private RelativeLayout progress;
    private EditText mEtIdCard;
    private EditText mEtName;
    private EditText mEtFileNumber;
    private TextView mBtnLogin;
    /**
     * Trimmed input values captured on each click; only the name is URL-encoded, and only when it
     * is passed to the request.
     */
    private String idCard;
    private String name;
    private String fileNumber;
    private TextView mTvHint;
    private Context mContext;
    private TextView tv_al_license_add_cert;
    private TextView tv_al_x_add_cert;
    private TextView tv_al_privacy_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_login);
        mContext = this;
        progress = (RelativeLayout) findViewById(R.id.rl_progress);


        mBtnLogin = (TextView) findViewById(R.id.btn_login);


        tv_al_license_add_cert = (TextView) findViewById(R.id.tv_al_license_add_cert);
        tv_al_license_add_cert.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        tv_al_license_add_cert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(mContext,RaiseActivity.class));
                // After finish, back cannot return to this instance. RaiseActivity and
                // PrivacyPolicyActivity start a new LoginActivity themselves when their web
                // history is empty.
                finish();
            }
        });

        tv_al_x_add_cert = (TextView) findViewById(R.id.tv_al_x_add_cert);
        tv_al_x_add_cert.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_al_x_add_cert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(mContext,XAddCertActivity.class));
                finish();
            }
        });

        tv_al_privacy_policy = (TextView) findViewById(R.id.tv_al_privacy_policy);
        tv_al_privacy_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_al_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(mContext,PrivacyPolicyActivity.class));
                finish();
            }
        });

        mEtName = (EditText) findViewById(R.id.et_name);
        mEtIdCard = (EditText) findViewById(R.id.et_idcard);
        mEtFileNumber = (EditText) findViewById(R.id.et_filenumber);

        //判断是否登录
        String card_id = (String) SPUtils.get(mContext, "card_id", "");
        String ck = (String) SPUtils.get(mContext, "ck", "");
        // isLogin only starts MainActivity and calls finish, and finish does not stop this method,
        // so the fields below are still filled and the click listener is still set.
        isLogin(card_id, ck);

        // The last validated inputs are kept under the keys id, name and file and restored here;
        // an empty stored value leaves its field as the layout defines it.
        String savedId = (String)SPUtils.get(mContext,"id","");
        String savedName = (String)SPUtils.get(mContext,"name","");
        String savedFile = (String)SPUtils.get(mContext,"file","");
        if(!TextUtils.isEmpty(savedId)){
            mEtIdCard.setText(savedId);
        }
        if(!TextUtils.isEmpty(savedName)){
            mEtName.setText(savedName);
        }
        if(!TextUtils.isEmpty(savedFile)){
            mEtFileNumber.setText(savedFile);
        }

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击的时候实现登录的逻辑
                progress.setVisibility(View.VISIBLE);
                idCard = mEtIdCard.getText().toString().trim();
                name = mEtName.getText().toString().trim();
                fileNumber = mEtFileNumber.getText().toString().trim();

                // The ID must be exactly 18 characters after trimming; its characters are not
                // checked. Each failed check shows a dialog, hides the overlay and returns before
                // anything is saved or sent.
                if (TextUtils.isEmpty(idCard) || idCard.length() != 18) {
                    showDialog("请输入正确的身份证号码");
                    progress.setVisibility(View.GONE);
                    return;
                }
                // A name needs at least two characters, so a one-character entry is rejected here.
                if (TextUtils.isEmpty(name ) || name.length() < 2  ) {
                    showDialog("请输入正确的姓名");
                    progress.setVisibility(View.GONE);
                    return;
                }
                // The file number only has to be non-empty.
                if (TextUtils.isEmpty(fileNumber)  ) {
                    showDialog("请输入档案号");
                    progress.setVisibility(View.GONE);
                    return;
                }

                // Inputs are saved before the request is sent, so they are refilled on the next
                // visit even if the login fails.
                SPUtils.put(mContext, "id", idCard);
                SPUtils.put(mContext, "name", name);
                SPUtils.put(mContext, "file", fileNumber);
                try {
                    // Only the name is URL-encoded as UTF-8; the ID and the file number are sent
                    // as typed.
                    startLoginRequest(idCard, fileNumber, URLEncoder.encode(name,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * 判断是否登录
     */
    private void isLogin(String card_id, String ck) {
        if (!TextUtils.isEmpty(card_id) && !TextUtils.isEmpty(ck)) {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    }


    /**
     * 登录请求
     *
     * @param Idcard
     * @param file
     * @param name
     */
    public void startLoginRequest(String Idcard, String file, String name) {
        //此处进行登陆

        OkHttpMain.getInstance().startLoginHttpRequest(Idcard, file, name, mContext, new GetDataListener() {
            @Override
            public void onSuccess(String url, Object object) {
                super.onSuccess(url, object);
                // View changes must run on the main thread, so the overlay is hidden through
                // runOnUiThread whichever thread calls this method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });

                // The cast relies on the listener receiving an instance of
                // LoginResponseBean.class, the class passed as the last argument of the request
                // call.
                LoginResponseBean loginBean = (LoginResponseBean) object;
                handleLoginHttpResponse(loginBean);
            }
        }, LoginResponseBean.class);
    }

    private void handleLoginHttpResponse(final LoginResponseBean loginBean) {

        // Only code 200 counts as success. Its data supplies the card_id and ck that isLogin and
        // BaseActivity later read back.
        if (200 == loginBean.getCode() ) {
            LoginResponseBean.DataBean data = loginBean.getData();
            String card_id = data.getCard_id();
            String ck = data.getCk();
            SPUtils.put(mContext, "card_id", card_id);
            SPUtils.put(mContext, "ck", ck);
            // mHandler was created on the main thread together with the activity, so the
            // navigation runs there; the what value 1 is never read.
            mHandler.sendEmptyMessage(1);
        } else {

            // The failure path also goes through runOnUiThread, showing the server's message and
            // hiding the overlay.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(loginBean.getMessage());

                    progress.setVisibility(View.GONE);
                }
            });

        }
    }

    //登录成功后跳转主页
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    };

    /**
     * Builds an AlertDialog around the dialog_login layout, puts the message in tv_hint and makes
     * btn_cancel dismiss the dialog.
     */
    private void showDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        View view = View.inflate(mContext, R.layout.dialog_login, null);

        alertDialog.setView(view);
        alertDialog.show();
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(LoginActivity.this, 308), DensityUtil.dip2px(LoginActivity.this, 180));

        TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvHint.setText(message);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });
    }


}
