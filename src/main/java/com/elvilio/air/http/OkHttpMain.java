/*
 * Sends the app's GET requests to the backend and turns each JSON answer into a bean for a
 * GetDataListener. One shared instance holds a single OkHttpClient and Gson. Both public starters
 * build a URL and pass it to request. request enqueues the call, so both listener methods run on
 * OkHttp's background thread.
 */
package com.elvilio.air.http;

import android.content.Context;

import com.elvilio.air.bean.Config;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpMain {
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot create two
     * clients.
     */
    private static OkHttpMain instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static synchronized OkHttpMain getInstance() {
        if (instance == null) {
            instance = new OkHttpMain();
        }
        return instance;
    }

    private static HttpUrl url(String path) {
        // The system property elicense.backend, when set, replaces Config.BASEURL; the tests point
        // it at their local server with a trailing slash, so path login becomes that address plus
        // login. HttpUrl.get throws IllegalArgumentException on a malformed result.
        return HttpUrl.get(System.getProperty("elicense.backend", Config.BASEURL) + path);
    }

    /**
     * @param name already URL-encoded
     */
    public void startLoginHttpRequest(String idCard, String file, String name, Context context, GetDataListener listener, Class clazz) {
        // idcard and file are percent-encoded here, but name is added as given because the caller
        // has already encoded it. Encoding it again would turn each % into %25.
        HttpUrl url = url("login").newBuilder()
                .addQueryParameter("idcard", idCard)
                .addQueryParameter("file", file)
                .addEncodedQueryParameter("name", name)
                .build();
        request(url, context, listener, clazz);
    }

    public void startCheckVersionHttp(Context context, GetDataListener listener, Class clazz) {
        request(url("version"), context, listener, clazz);
    }

    // Parses the JSON answer into clazz; a network error, an HTTP error or an unreadable body goes to onFailure
    private void request(HttpUrl url, final Context context, final GetDataListener listener, final Class clazz) {
        // The full URL, query included, is handed back to both callbacks as the request id.
        final String requestId = url.toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(context, e, 0, requestId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object bean;
                try {
                    // A non-2xx status becomes an IOException, so it reaches onFailure on the same
                    // path as read and parse errors, with the real status code.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    bean = gson.fromJson(response.body().string(), clazz);
                    // Gson returns null for an empty body instead of throwing, so that case is
                    // raised here as a parse error.
                    if (bean == null) {
                        throw new JsonParseException("empty body");
                    }
                } catch (IOException | JsonParseException e) {
                    listener.onFailure(context, e, response.code(), requestId);
                    return;
                } finally {
                    // Runs after the catch has already read response.code(), so the failure report
                    // still gets the status before the response is closed.
                    response.close();
                }
                // This sits outside the try, so an exception thrown by the listener is never
                // reported as a request failure.
                listener.onSuccess(requestId, bean);
            }
        });
    }
}
