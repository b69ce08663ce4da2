/*
 * Downloads a video or an APK from a URL on a worker thread into app-specific storage, keeps one
 * state entry per URL and reports progress, success or failure to the listeners registered for
 * that URL. downLod is the entry point: it reads the URL's entry in mPathMap, which holds a state
 * marker ("1" running, "-1" failed) or the saved file's absolute path, and from that it starts a
 * download, adds the caller to the running one, or hands back the saved file at once. Workers post
 * their results through mHandler, so listener callbacks, toasts and notification updates run on
 * the handler's thread. APK downloads also drive a progress notification, record percentages in
 * mProgressMap for setDownloadProgressListener to poll, and launch the package installer when
 * done. setDownloadFail discards a saved file, so the next downLod for its URL downloads it again.
 */
package com.fenvirix.appunion.sdk.video.fullscreenplaque;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.draraLia.API.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Singleton whose static maps are created by the private constructor, so they exist only after the
 * first getInstance call.
 */
public class DownLoader {

    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static DownLoader mDownLoader;
    /**
     * mPathMap marker for a URL whose last attempt failed; downLod treats it like a missing entry
     * and starts a new download.
     */
    private static final String STATE_Download_Fail = "-1";
    /**
     * mPathMap marker while a worker runs; further downLod calls for the same URL join its
     * listener list instead of starting a second thread.
     */
    private static final String STATE_Downloading = "1";

    /**
     * Type codes for downLod; any value other than TYPE_Video takes the APK path.
     */
    public final static int TYPE_Video = 0;
    public final static int TYPE_Apk = 1;


    private String TAG = "DownLoader";
    /**
     * Set by initNotification on the handler thread and read by notifyProgress, which is always
     * posted after it.
     */
    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    /**
     * Counts APK responses that returned HTTP 200 and doubles as the notification ID; while it is
     * still zero, each new APK worker empties the apk folder first.
     */
    private int apkTime = 0;
    /**
     * Counts started video workers; only the first in the process clears videoDir, so files saved
     * earlier in the same run stay valid.
     */
    private int videoTime = 0;
    /**
     * URL to every listener waiting on that URL; lists are only shrunk by downLod's failed-file
     * branch, so listeners stay registered after success or failure.
     */
    private HashMap<String, List<DownListener>> listenerMap = new LinkedHashMap<>();
    /**
     * URL to a state marker or the absolute path of the finished file; the workers write to it,
     * and some of those writes come from their own threads.
     */
    private static HashMap<String, String> mPathMap;
    /**
     * Last percentage per APK URL, written by notifyDownloading and polled by
     * setDownloadProgressListener.
     */
    private static HashMap<String, Integer> mProgressMap;
    /**
     * File path to the listener that reported that file as bad; downLod consumes the entry on the
     * next request for the URL that saved that path.
     */
    private static HashMap<String, DownListener> mFailMap;
    /**
     * Bound to the Looper of the thread that first calls getInstance; every listener callback,
     * toast and notification update is posted here.
     */
    private Handler mHandler = new Handler();


    /**
     * The lock on the class keeps two threads from both constructing the instance on the first
     * call.
     */
    public static DownLoader getInstance() {
        synchronized (DownLoader.class) {
            if (mDownLoader == null) {
                mDownLoader = new DownLoader();
            }
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return mDownLoader;
    }

    /**
     * Deletes the saved file and records the listener under its path. Example: after a video for
     * URL U was saved at /x/video1.mp4, setDownloadFail("/x/video1.mp4", l) makes the next
     * downLod(U) remove l from U's list and download again.
     */
    public void setDownloadFail(String filePath, DownListener listener) {
        File file = new File(filePath);
        if (file.exists() && file.delete()) {
            Log.i(TAG, "VigameNative File delete success");
        } else {
            Log.i(TAG, "VigameNative File delete Failed 1，" + filePath);
        }
        // Recorded even when the delete failed, so the restart still happens.
        mFailMap.put(filePath, listener);

    }


    /**
     * Creates fresh static maps, which is safe only because the constructor runs once.
     */
    private DownLoader() {
        mPathMap = new HashMap<>();
        mProgressMap = new HashMap<>();
        mFailMap = new HashMap<>();
    }

    /**
     * Receives the percentage read by the 200 ms poller in setDownloadProgressListener.
     */
    public interface ProgressListener {
        void onProgress(int progressValue);
    }

    /**
     * onDownloadSuccess passes the receiving listener back as its second argument.
     */
    public interface DownListener {
        void onDownloading(int progressValue);
        void onDownloadFail(String errorMsg);
        void onDownloadSuccess(String filePath, DownListener listener);
    }

    /**
     * Decides by the URL's mPathMap entry. Null or "-1" starts a worker, "1" joins it, and
     * anything else is a saved path that is reported at once. Example: two calls for the same APK
     * URL in a row start one thread; the second call gets a toast and joins the list.
     */
    public void downLod(final Context context, final String downLoadUrl, int type, final DownListener downListener) {

        // Null if this URL was never requested.
        String path = mPathMap.get(downLoadUrl);
        // True only when setDownloadFail was given exactly the path stored for this URL.
        if (mFailMap.containsKey(path)) {
            File file = new File(path);
            if (file.exists() && file.delete()) {
                Log.i(TAG, "VigameNative File delete success");
            } else {
                Log.i(TAG, "VigameNative File delete Failed 2");
            }
            mPathMap.put(downLoadUrl, STATE_Download_Fail);
            // Drops the listener that reported the file bad; the caller's listener is added again
            // by the branch below.
            listenerMap.get(downLoadUrl).remove(mFailMap.get(path));
            mFailMap.remove(path);
            // Forces the fresh-start branch that follows.
            path = STATE_Download_Fail;
        }

        if (path == null || path.equals(STATE_Download_Fail)) {
            if (!listenerMap.containsKey(downLoadUrl)) {
                listenerMap.put(downLoadUrl, new ArrayList<DownListener>());
            }
            listenerMap.get(downLoadUrl).add(downListener);

            //开始下载
            mPathMap.put(downLoadUrl, STATE_Downloading);
            if (type == TYPE_Video) {
                downloadVideo(context, downLoadUrl);
            } else {
                downloadApk(context, downLoadUrl);
            }
        } else {
            if (path.equals(STATE_Downloading)) {
                if (listenerMap.containsKey(downLoadUrl)) {
                    List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                    if (listenerList != null) {
                        listenerList.add(downListener);
                    }
                }
                // A joining APK caller is also in the listener list, so it gets percentages both
                // from notifyDownloading and from the 200 ms poller.
                if (type == TYPE_Apk) {
                    toastMessage(context, context.getResources().getString(R.string.vigame_downloading));
                    setDownloadProgressListener(downLoadUrl, new ProgressListener() {
                        @Override
                        public void onProgress(int progressValue) {
                            downListener.onDownloading(progressValue);
                        }
                    });
                }
            } else {
                // Reported on the caller's thread without any network access; for an APK the
                // installer is launched again from the saved file.
                downListener.onDownloadSuccess(path, downListener);
                if (type == TYPE_Apk) {
                    installAPK(context, new File(path));
                }
            }
        }
    }

    /**
     * Streams the whole response body to a new file without progress reports, then posts success
     * or failure to the URL's listeners.
     */
    private void downloadVideo(final Context context, final String downLoadUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                BufferedInputStream bis = null;

                File root = null;
                // Falls back to the internal cache directory when external storage is not
                // available.
                if (context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) != null) {
                    root = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(), "videoDir");
                } else {
                    root = new File(context.getCacheDir().getAbsolutePath(), "videoDir");
                }
                if (root.exists() && videoTime == 0) {
                    deleteFile(root);
                }
                root.mkdirs();
                videoTime++;
                // A millisecond timestamp gives each download its own file name, so concurrent
                // downloads don't overwrite each other.
                final File videoFile = new File(root.getAbsolutePath(), "video" + System.currentTimeMillis() + ".mp4");
                mPathMap.put(downLoadUrl, STATE_Downloading);
                try {
                    URL url = new URL(downLoadUrl);
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setConnectTimeout(30 * 1000);
                    // Connect timeout 30 s, read timeout 15 minutes between reads.
                    httpConnection.setReadTimeout(15 * 60 * 1000);
                    httpConnection.setDoInput(true);
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setRequestProperty("Charset", "utf-8"); //设置编码
                    httpConnection.setAllowUserInteraction(true);
                    int responseCode = httpConnection.getResponseCode();
                    // Only 200 counts as success; any other code, such as 404, is reported as a
                    // failure that includes the code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConnection.getInputStream();
                        httpConnection.getContentLength();
                        bis = new BufferedInputStream(inputStream);
                        fileOutputStream = new FileOutputStream(videoFile);
                        byte[] buffer = new byte[1024 * 8];
                        int len = 0;
                        // Copies in 8 KB chunks until the stream returns -1.
                        while ((len = bis.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bis.close();
                        inputStream.close();
                        Log.e(TAG, "download video success, path" + videoFile.getAbsolutePath()
                                + "\nUrl=" + downLoadUrl);
                        // Stored on the worker before posting, so a downLod arriving in between
                        // sees the path and reports success directly.
                        mPathMap.put(downLoadUrl, videoFile.getAbsolutePath());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listenerMap.containsKey(downLoadUrl)) {
                                    List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                                    if (listenerList != null) {
                                        for (DownListener listener : listenerList) {
                                            listener.onDownloadSuccess(videoFile.getAbsolutePath(), listener);
                                        }
                                    }
                                }
                            }
                        });

                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Here the failure marker is set inside the posted runnable, so
                                // until it runs the URL still reads as downloading.
                                mPathMap.put(downLoadUrl, STATE_Download_Fail);
                                if (listenerMap.containsKey(downLoadUrl)) {
                                    List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                                    if (listenerList != null) {
                                        for (DownListener listener : listenerList) {
                                            listener.onDownloadFail("视频下载失败,ResponseCode=" + responseCode);
                                        }
                                    }
                                }
                            }
                        });

                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Set on the worker before posting, unlike the non-200 branch.
                    mPathMap.put(downLoadUrl, STATE_Download_Fail);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listenerMap.containsKey(downLoadUrl)) {
                                List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                                if (listenerList != null) {
                                    for (DownListener listener : listenerList) {
                                        listener.onDownloadFail("视频下载异常" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });
                } finally {
                    // Closes whatever was opened when an exception interrupted the copy; on the
                    // success path these streams are already closed.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Validates the URL, then downloads on a new thread while updating a notification, listeners
     * and mProgressMap, and finally installs the APK and reports success.
     */
    private void downloadApk(final Context context, final String downLoadUrl) {
        // A null URL or one of five characters or fewer fails at once on the caller's thread,
        // without a thread or a toast.
        if (downLoadUrl != null && downLoadUrl.length() > 5) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    File root = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "apk");
                    if (root.exists() && apkTime == 0) {
                        deleteFile(root);
                    }
                    root.mkdirs();
                    // Timestamped name, as for videos.
                    final File apkFile = new File(root.getAbsolutePath(), "app" + System.currentTimeMillis() + ".apk");
                    mPathMap.put(downLoadUrl, STATE_Downloading);
                    try {
                        long contentLength = 0, alreadyDownLength = 0;
                        URL url = new URL(downLoadUrl);
                        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                        //设置连接属性
                        httpConnection.setConnectTimeout(30 * 1000);
                        httpConnection.setReadTimeout(15 * 60 * 1000);
                        httpConnection.setDoInput(true);
                        httpConnection.setRequestMethod("GET");
                        httpConnection.setRequestProperty("Charset", "utf-8"); //设置编码
                        httpConnection.setAllowUserInteraction(true);
                        // The output file is created before the response code is checked, so a
                        // non-200 reply leaves an empty file behind.
                        FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
                        int responseCode = httpConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            contentLength = httpConnection.getContentLength();
                            apkTime++;
                            // Each successful response gets its own notification ID: 1, 2, and so
                            // on.
                            final int notifyId = apkTime;
                            initNotification(context, notifyId);
                            // The threshold is 1% of the length in bytes; calculateNum counts
                            // bytes since the last report and keeps the excess. Example: 1,000,000
                            // bytes gives 10,000; two 8,192-byte reads make 16,384, which reports
                            // 1% and carries 6,384.
                            long notificationLimitNum = contentLength / 100;
                            long calculateNum = 0;
                            BufferedInputStream bis = new BufferedInputStream(inputStream);
                            byte[] buffer = new byte[1024 * 8];
                            int len = 0;
                            int progressPercent = 0;
                            // Reports 0% before the first chunk, which also creates the
                            // mProgressMap entry that setDownloadProgressListener requires.
                            notifyDownloading(downLoadUrl, 0);
                            while ((len = bis.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                                alreadyDownLength += Math.abs(len);
                                calculateNum += Math.abs(len);
                                if (calculateNum >= notificationLimitNum) {
                                    calculateNum = calculateNum - notificationLimitNum;
                                    // The percentage comes from the total bytes so far, not from
                                    // the carried counter.
                                    progressPercent = (int) (alreadyDownLength * 100 / contentLength);
                                    notifyProgress(context, progressPercent, notifyId, apkFile);
                                    notifyDownloading(downLoadUrl, progressPercent);
                                }
                            }
                            fileOutputStream.flush();
                            bis.close();
                            inputStream.close();
                            fileOutputStream.close();
                            // On the handler thread, the path is stored and the installer launched
                            // before listeners hear of success.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mPathMap.put(downLoadUrl, apkFile.getAbsolutePath());
                                    installAPK(context, apkFile);
                                    if (listenerMap.containsKey(downLoadUrl)) {
                                        List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                                        if (listenerList != null) {
                                            for (DownListener listener : listenerList) {
                                                listener.onDownloadSuccess(apkFile.getAbsolutePath(), listener);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mPathMap.put(downLoadUrl, STATE_Download_Fail);
                                    if (listenerMap.containsKey(downLoadUrl)) {
                                        List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                                        if (listenerList != null) {
                                            for (DownListener listener : listenerList) {
                                                listener.onDownloadFail("ApK下载失败,connect errorCode=" + responseCode);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Logs the message only; the listeners get a fixed failure text.
                        Log.e(TAG, "download apk error=" + e.getMessage());
                        mPathMap.put(downLoadUrl, STATE_Download_Fail);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listenerMap.containsKey(downLoadUrl)) {
                                    List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                                    if (listenerList != null) {
                                        for (DownListener listener : listenerList) {
                                            listener.onDownloadFail("ApK下载失败");
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
            // Posted after the thread starts, on the calling thread's handler queue.
            toastMessage(context, context.getResources().getString(R.string.vigame_downloadstart));
        } else {
            // The invalid-URL case is reported synchronously on the caller's thread.
            mPathMap.put(downLoadUrl, STATE_Download_Fail);
            if (listenerMap.containsKey(downLoadUrl)) {
                List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                if (listenerList != null) {
                    for (DownListener listener : listenerList) {
                        listener.onDownloadFail("下载地址错误");
                    }
                }
            }
        }
    }

    //下载进度通知监听
    public void setDownloadProgressListener(final String url, final ProgressListener listener) {

        // Works only after the worker's first notifyDownloading has run for this URL; otherwise it
        // just logs.
        if (mProgressMap.containsKey(url)) {
            // Fires at once and then every 200 ms on the Timer's own thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The value is read when the posted runnable runs, not when the timer
                            // fired.
                            listener.onProgress(mProgressMap.get(url));
                        }
                    });

                    // Stops after 100% or once mPathMap no longer says downloading, for example
                    // after success stores the file path or after a failure.
                    if (mProgressMap.get(url) == 100 || !STATE_Downloading.equals(mPathMap.get(url))) {
                        this.cancel();
                    }
                }
            }, 0, 200);
        } else {
            Log.i(TAG, "APK Download not start");
        }
    }

    //通知下载进度
    private void notifyDownloading(final String downLoadUrl, final int percentValue) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listenerMap.containsKey(downLoadUrl)) {
                    List<DownListener> listenerList = listenerMap.get(downLoadUrl);
                    if (listenerList != null) {
                        for (DownListener listener : listenerList) {
                            listener.onDownloading(percentValue);
                        }
                    }
                }
                mProgressMap.put(downLoadUrl, percentValue);
            }
        });
    }

    /**
     * Builds the shared notification builder on the handler thread and shows it at 0%. The worker
     * posts this before any notifyProgress, so the handler runs it first and mBuilder is set when
     * updates arrive.
     */
    private void initNotification(final Context context, final int Id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Using the current second as the channel ID creates a new channel on almost every
                // call.
                String id = String.valueOf(System.currentTimeMillis() / 1000);
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(id, id, importance);
                    // Silences the channel so progress updates make no sound.
                    mChannel.setSound(null, null);
                    mNotificationManager.createNotificationChannel(mChannel);
                    mBuilder = new Notification.Builder(context, id)
                            .setTicker("App下载");
                } else {
                    // Before channels existed, importance was set by priority on the builder.
                    mBuilder = new Notification.Builder(context).setPriority(Notification.PRIORITY_MAX);
                }
                mBuilder.setWhen(System.currentTimeMillis())
                        .setContentTitle(context.getResources().getString(R.string.vigame_downloading_app))
                        .setContentText(context.getResources().getString(R.string.vigame_download_prgress) + "0%")
                        .setOngoing(true)
                        .setProgress(100, 0, false)
                        .setAutoCancel(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M on, the small icon is this app's icon drawn as a bitmap;
                    // earlier versions use the packaged drawable.
                    Icon mIcon = Icon.createWithBitmap(getAppIconBitmap(context));
                    mBuilder.setSmallIcon(mIcon);
                } else {
                    mBuilder.setSmallIcon(R.drawable.app_icon);
                }
                notifyProgress(context, 0, Id, null);
            }
        });
    }


    /**
     * Updates the bar and the text for one notification ID. At 100%, it also reads the downloaded
     * archive's label and icon and attaches a tap action that opens the installer.
     */
    private void notifyProgress(final Context context, final int progress, final int Id, final File mFile) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBuilder.setProgress(100, progress, false);
                mBuilder.setContentText(context.getResources().getString(R.string.vigame_download_prgress) + progress + "%");
                if (progress == 100) {
                    String appName = "";
                    PackageManager pm = context.getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(mFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        // Pointing both source paths at the archive lets PackageManager load the
                        // label and icon of a package that is not installed.
                        appInfo.sourceDir = mFile.getAbsolutePath();
                        appInfo.publicSourceDir = mFile.getAbsolutePath();
                        appName = pm.getApplicationLabel(appInfo).toString();
                        Drawable mIconDrawable = appInfo.loadIcon(pm);
                        // Only a bitmap icon can replace the small icon; other drawable kinds keep
                        // the app icon.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mIconDrawable instanceof BitmapDrawable) {
                            Icon mIcon = Icon.createWithBitmap(((BitmapDrawable) mIconDrawable).getBitmap());
                            mBuilder.setSmallIcon(mIcon);
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String fileProvider = context.getPackageName() + ".videofileProvider";
                        Uri contentUri = FileProvider.getUriForFile(context, fileProvider, mFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
                    }
                    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.setContentTitle(appName + context.getResources().getString(R.string.vigame_download_finished));
                    mBuilder.setContentIntent(pendingIntent);
                }
                // Notifying with the same ID replaces the earlier notification for this download.
                mNotificationManager.notify(Id, mBuilder.build());
            }
        });
    }

    /**
     * Opens the system installer for the file. NEW_TASK lets this start from a non-activity
     * context; the provider authority must match the one used in notifyProgress.
     */
    private void installAPK(Context context, File mFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String fileProvider = context.getPackageName() + ".videofileProvider";
            Uri contentUri = FileProvider.getUriForFile(context, fileProvider, mFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Posted so workers and timers can show toasts from any thread.
     */
    private void toastMessage(final Context context, final String message) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Deletes recursively, but a directory is removed only if it is empty when visited. Example:
     * videoDir with two files loses both files but stays, and the caller's mkdirs then has nothing
     * to create.
     */
    private void deleteFile(File file) {
        try {
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    if (files == null || files.length == 0) {
                        file.delete();
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从包名获取图标对象
     *
     * @return icon
     */
    private Bitmap getAppIconBitmap(Context context) {
        //1.获取包管理器对象
        final PackageManager pm = context.getPackageManager();
        //2.获取应用基本信息
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        //3.获取应用图标，自适应图标等非位图图标画成位图
        Drawable icon = pm.getApplicationIcon(appInfo);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Non-bitmap icons, such as adaptive icons, are drawn into an ARGB bitmap at their
        // intrinsic size, at least 1×1 because a drawable with no intrinsic size reports -1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

}
