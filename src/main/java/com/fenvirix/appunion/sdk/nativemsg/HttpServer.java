/*
 * Fetches a URL with GET on a new thread, reads the whole body as UTF-8 text, and posts the
 * outcome to the main looper, so listeners run on the main thread. getInstance lazily creates one
 * shared instance, which holds only the main-thread handler. Each request ends in exactly one of
 * onSuccess with the body or onFail with a reason. An empty or null url is the exception: it fails
 * at once on the caller's thread.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends GET requests to the ad server off the main thread and answers on it.
 */
public class HttpServer {

    private static HttpServer mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads calling it for the first time at once do not each create an
     * instance.
     */
    public static synchronized HttpServer getInstance() {
        if (mInstance == null) {
            mInstance = new HttpServer();
        }
        return mInstance;
    }

    /**
     * A 200 answer's body goes to onSuccess, even when it is empty text. Every other outcome goes
     * to onFail.
     */
    public void report2Server(Context context, final String url, final RequestResultListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onFail("url is empty");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null;
                String error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    int responseCode = connection.getResponseCode();
                    // Set before the 200 check, so a 404 answer reaches onFail as
                    // "ResponseCode=404"; an exception replaces it with its own message.
                    error = "ResponseCode=" + responseCode;
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Reads in 8 KB chunks until read returns -1, then decodes the whole
                            // body at once so multibyte characters split across chunks stay
                            // intact.
                            byte[] buffer = new byte[1024 * 8];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            data = out.toString("UTF-8");
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    error = "request failed," + e.getMessage();
                }
                // Copied into final locals for the posted Runnable; a non-null result always wins
                // over the error text.
                final String result = data;
                final String errorMsg = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFail(errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    public interface RequestResultListener {
        void onFail(String errorMsg);

        void onSuccess(String data);
    }
}
