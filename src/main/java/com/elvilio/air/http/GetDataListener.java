/*
 * Base callback for OkHttpMain's requests. onSuccess does nothing unless a subclass overrides it,
 * and onFailure by default shows a short toast asking the user to check the network.
 */
package com.elvilio.air.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Answers of OkHttpMain's requests; both are called off the main thread
 */
public abstract class GetDataListener {

    public void onSuccess(String requestId, Object object) {
    }

    public void onFailure(final Context context, Throwable e, int status, String requestId) {
        // Toast has to be shown on the main thread while OkHttp calls back on its own thread, so
        // the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
