/*
 * Shows a dynamic web page and gives it a JavaScript bridge for opening document links and
 * downloading Word files. showDocFile passes the URL to mHandler, which loads it in the web view
 * when it ends in html and otherwise sends it to an ACTION_VIEW intent. downLoadWord stores the
 * URL in WORD_URL and requests WRITE_EXTERNAL_STORAGE if needed. It then downloads into a
 * DownLoadWordDir folder under external storage, either at once or from onRequestPermissionsResult
 * after a grant. On success it tries to open the file as application/msword. The view is cached
 * across onPause as in the other web fragments.
 */
package com.elvilio.air.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elvilio.air.R;
import com.elvilio.air.control.MWebView;

import java.io.File;
import java.io.IOException;

public class TrendFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    private View view;
    private View cacheView;
    private MWebView mWebView;
    private TextView mTvTitle;
    private boolean isFirstLoad=true;
    /**
     * The root of external storage, read once when the fragment is constructed; every download is
     * placed below it.
     */
    private String SAVE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The last URL passed to downLoadWord, kept so the permission callback can restart that same
     * download.
     */
    private String WORD_URL="";

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Expects msg.obj to be a non-null String, which is what showDocFile sends.
            String url=(String)msg.obj;
            // extension after the last dot
            String str=url.substring(url.lastIndexOf(".") + 1);
            // For example, /x/page.html gives html and loads in place, while /x/doc.pdf gives pdf
            // and goes to an outside viewer. A URL with no dot yields the whole string, and
            // page.html?id=1 yields html?id=1, which does not match.
            if (TextUtils.equals("html",str)){
                mWebView.loadUrl(url);
            }else {
                Log.e("pcw","else");
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cacheView!=null) view=cacheView;
        else{
            view=View.inflate(mContext,R.layout.fragment_common_webview,null);
            mTvTitle= (TextView) view.findViewById(R.id.tv_title);
            mWebView= (MWebView) view.findViewById(R.id.wv_fragment);
            View btnBack=view.findViewById(R.id.iv_back);
            View tvMore=view.findViewById(R.id.tv_more);
            btnBack.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
            mWebView.loadUrl("https://portal.example/mobile/e-license/uavpassporth5/test/dynamic.html");
            mWebView.setParam(isFirstLoad,ck,"",mTvTitle);
            mWebView.addJavascriptInterface(new JavaScriptInterface(),"javaScriptInterface");
        }
        return view;
    }

    class JavaScriptInterface{
        @JavascriptInterface
        public void showDocFile(String url){
            Log.e("pcw","showDocFile");
            // Bridge calls arrive off the main thread, so the URL goes through the handler before
            // any web view or activity call is made.
            Message msg=new Message();
            msg.obj=url;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void downLoadWord(String url){
            // Stored before the permission check so that a grant arriving later can restart this
            // download.
            WORD_URL=url;
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Uses request code 1, the value onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return;
            }
            try {
                xUtilsHttpUtilDonLoadFile(url,SAVE_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cacheView!=null) {
            Log.e("pcw","trend cacheView != null");
            view=cacheView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view!=null){
            Log.e("pcw","trend view != null");
            cacheView=view;
        }
    }


    //下载文件
    public void xUtilsHttpUtilDonLoadFile(String url,final String path) throws IOException{
        Log.e("pcw","xUtilsHttpUtilDonLoadFile");
        //创建file对象
        final File filepath = new File(path + File.separator + "DownLoadWordDir" + Uri.parse(url).getPath());
        // Canonical forms resolve any .. segments, so a URL path such as /../../x, which resolves
        // outside the storage root, throws IOException before anything is created. The check is
        // against the storage root, not DownLoadWordDir, so any file below the root passes.
        if (!isInsideDir(new File(path).getCanonicalFile(), filepath.getCanonicalFile())) {
            throw new IOException("Invalid download path: " + url);
        }
        //判断文件夹是否存在，不存在则创建
        if (!filepath.getParentFile().exists()) {
            // The result of mkdirs is only logged; a false result does not stop the code from
            // going on to create the file.
            Log.e("pcw", "" + filepath.getParentFile().mkdirs());
        }
        //创建文件，存在则先删除再创建
        if (!filepath.exists()) {
            filepath.createNewFile();
        } else {
            // Any existing file at that path is replaced by a new empty file before the download
            // writes to it.
            filepath.delete();
            filepath.createNewFile();
        }

        HttpUtils httpUtils=new HttpUtils();
        // The download runs asynchronously, and the callbacks below report its start, progress,
        // success and failure.
        httpUtils.download(url, filepath.getPath(), true, true, new RequestCallBack<File>() {

            // 下载开始
            @Override
            public void onStart() {
                super.onStart();
                // Uses mContext, the activity that BaseFragment captured in onCreate.
                Toast.makeText(mContext, "正在下载，请稍候", Toast.LENGTH_SHORT).show();
            }

            //下载中
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.i("pcw", "onLoading:" + "总共：" + " " + total + "已下" + current);
            }

            //下载成功
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //跳到打开文档
                Intent wordFileIntent = getWordFileIntent(filepath.getPath());
                try {
                    // The intent from getWordFileIntent points at the downloaded path with a file
                    // URI.
                    startActivity(wordFileIntent);
                } catch (ActivityNotFoundException e) {
                    // no app here opens Word files; the download stays
                }
                // The completion toast is shown whether or not an app was found to open the file.
                Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                Log.i("pcw", "onStart: " + "下载完成");
            }

            //下载失败
            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged; no toast is shown.
                Log.i("pcw", "onStart: " + "下载失败" + e.toString());
            }
        });

    }

    /**
     * Walks up from the parent of file and returns true only when base is a strict ancestor, so a
     * file equal to base gives false. For example, with base /a and file /a/b/c it checks /a/b and
     * then /a, and returns true. Callers pass canonical files so that equals compares resolved
     * paths.
     */
    private static boolean isInsideDir(File base, File file) {
        for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }

    //文档打开设置
    public static Intent getWordFileIntent(String param) {
        File file = new File(param);
        // Builds a view intent for a file path with the Word document MIME type.
        // FLAG_ACTIVITY_NEW_TASK allows the intent to start even from a context that is not an
        // activity.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returns unless the request code is 1 and the first result is granted. On a grant it
        // retries the download with the stored WORD_URL.
        if (requestCode != 1 || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        try {
            xUtilsHttpUtilDonLoadFile(WORD_URL,SAVE_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
