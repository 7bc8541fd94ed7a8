/*
 * Lets the update page compare the installed version with the server's latest version, then
 * download and install a new APK. onCreate registers the JavaScript bridge and starts the version
 * request, whose result is kept in keyValue. The page's getVersion call reaches the handler, which
 * sends back the installed version together with keyValue. updateApk saves the URL and asks for
 * storage permission if needed; onRequestPermissionsResult then resumes the download. When a
 * download finishes, the handler dismisses the dialog and ends the activity, and the APK is
 * installed only if its package and signatures match this app.
 */
package com.elvilio.air;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elvilio.air.bean.CheckVersionBean;
import com.elvilio.air.bean.Config;
import com.elvilio.air.control.MWebView;
import com.elvilio.air.http.GetDataListener;
import com.elvilio.air.http.OkHttpMain;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class UpdateActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    private boolean isFirstLoad = true;
    /**
     * This is the root of external storage; the download puts its own subfolder beneath it.
     */
    private String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Moves bridge and download events onto the main thread, where the web view and dialog are
     * touched. Code 1 carries a version string and code 2 carries the progress dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case 1:
                    String version = (String)msg.obj;
                    // Until the version request has succeeded, keyValue is null and the page gets
                    // no reply. A later getVersion call from the page will then answer.
                    if(keyValue!=null) {
                        Log.e("pcw","handler");
                        // The payload is the installed version and the server fields, joined by
                        // "&", for example "1.0&breaking_change=...,version=...".
                        mWebView.loadUrl("javascript:GetVersion('"+MWebView.escapeJs(version+"&"+keyValue)+"')");
                    }
                    break;
                case 2:
                    ((ProgressDialog) msg.obj).dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the server's version fields as comma-joined key=value pairs once the check succeeds,
     * and is null until then.
     */
    private String keyValue=null;
    /**
     * This is used as the permission request code, so the result callback can recognise its own
     * request.
     */
    private int DOWNLOAD = 1;
    /**
     * Stored so that the download can resume in onRequestPermissionsResult after the user grants
     * access.
     */
    private String downloadUrl = null;

    // Checks that an archive is this application, signed with the same certificates as the installed copy
    private boolean matchesInstalledSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // The archive is refused if it cannot be parsed, lacks signatures or belongs to a
        // different package.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares each signature in order, so the installed copy and the
            // archive must have the same signature set in the same order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.addJavascriptInterface(new JavaScriptInterface(),"javaScriptInterface");
        startCheckVersionHttpRequest();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page reloads on every start, so coming back to this screen shows it fresh.
        mWebView.loadUrl(Config.H5BASEURL+"update.html");
        mWebView.setParam(isFirstLoad,ck,"",mTvTitle);
    }

    private void startCheckVersionHttpRequest() {
        OkHttpMain.getInstance().startCheckVersionHttp(getApplicationContext(), new GetDataListener() {
            @Override
            public void onSuccess(String requestId, Object object) {
                super.onSuccess(requestId, object);

                final CheckVersionBean checkVersionBean = (CheckVersionBean)object;
                String breakingChange = checkVersionBean.getBreaking_change();
                String changes = checkVersionBean.getChanges();
                String downloadLink = checkVersionBean.getDownload_link();
                String name = checkVersionBean.getName();
                String revision = checkVersionBean.getRevision();
                String version = checkVersionBean.getVersion();
                // Each field is written as name=value and joined with commas in a fixed order,
                // ending with version.
                keyValue = "breaking_change="+breakingChange+","+"changes="+changes + "," +
                        "download_link="+downloadLink + "," +
                        "name="+ name + "," +
                        "revision="+revision + "," +
                        "version="+version;
                Log.e("pcw",keyValue);
            }

            @Override
            public void onFailure(Context context, Throwable e, int status, String requestId) {
                super.onFailure(context, e, status, requestId);
            }
        }, CheckVersionBean.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The download only starts when the storage request is granted; a denial or an empty
        // result leaves the screen idle.
        if(requestCode == DOWNLOAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            try {
                xUtilsHttpUtilDonLoadFile(downloadUrl,SAVE_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void xUtilsHttpUtilDonLoadFile(final String url, String SAVE_PATH) throws IOException {
        Log.e("pcw","208 : "+url);
        // The files go to SAVE_PATH/MyDownLoadText/, and the folder is created with any missing
        // parents.
        final File filepath = new File(SAVE_PATH + File.separator + "MyDownLoadText" + File.separator);
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        final File file = new File(filepath, "e-license.apk");
        // Any earlier APK is deleted and recreated empty, so every download writes into a fresh
        // file.
        if (!file.exists()) {
            file.createNewFile();
        }else {
            file.delete();
            file.createNewFile();
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog.setTitle("下载中");
        //设置风格为长形
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, file.getPath(), true, true,new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("pcw","onstart");
               dialog.show();
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.i("下载中", "onLoading:总共： " + total + "已下" + current);
                // The bar's maximum is reset on every progress call, because the total size is
                // only known once loading reports it.
                dialog.setMax((int) total);
                dialog.setProgress((int) current);
                Log.e("pcw", total+"");
                Log.e("pcw", "current");
            }
            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                Log.e("pcw","onSuccess");
                // The dismiss and finish are queued through the handler before the signature check
                // runs.
                Message message = Message.obtain();
                message.what = 2;
                message.obj = dialog;
                mHandler.sendMessage(message);
                // A mismatching archive is deleted and no installer is shown.
                if (!matchesInstalledSignature(file)) {
                    Log.e("pcw", "onSuccess: package or signature does not match");
                    file.delete();
                    return;
                }
                // Hands the verified file to the system package installer using the APK MIME type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
                Log.i("完成", "onStart: 下载完成");
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.e("pcw", "onStart: 下载失败"+arg0.toString());
                // On failure the dialog closes but the activity stays open.
                dialog.dismiss();
            }
        });

    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void getVersion() {
            // Reads the installed versionName and passes it to the handler as message 1, because a
            // bridge call does not arrive on the UI thread.
            PackageManager pm = mContext.getPackageManager();//context为当前Activity上下文
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                String version = pi.versionName;
                Message message = Message.obtain();
                message.obj = version;
                message.what = 1;
                mHandler.sendMessage(message);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void updateApk(String urlString) {
            // The URL comes from the page and is kept before the permission check, so both paths
            // download the same address.
            downloadUrl = urlString;

            // 判断是否已经打开该权限
            if (ActivityCompat.checkSelfPermission(UpdateActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request returns here early; the result comes back through
                // onRequestPermissionsResult with code DOWNLOAD.
                ActivityCompat.requestPermissions((Activity)(mContext),new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, DOWNLOAD);
                return;
            }

            try {
                // Reached only when permission is already held, so the download starts at once.
                xUtilsHttpUtilDonLoadFile(downloadUrl, SAVE_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
