/*
 * Fetches a picture over HTTP on a new thread for each call and decodes it into a Bitmap. The
 * outcome is posted to the main looper, so the listener always runs on the main thread. Each
 * request ends in exactly one of onLoaded or onFail. A non-200 answer, an exception or a body that
 * does not decode all end in onFail.
 */
package com.fenvirix.appunion.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes a picture off the main thread, and answers on it.
 */
public class PictureLoader {

    private static final String TAG = "PictureLoader";
    /**
     * Bound to the main looper, so posts land on the UI thread whichever thread built the loader.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PictureLoader(Context context) {
    }

    public void getPicture(final String url, final PicLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 15 s to connect and 30 s for each read before the request fails into
                    // onFail.
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.i(TAG, "load picture failed," + e.getMessage());
                }
                // Copied into a final local so the posted Runnable can capture it; a null result
                // means failure.
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoaded(result);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }
}
