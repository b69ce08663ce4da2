/*
 * Plays one video with IjkMediaPlayer, drawing onto a TextureView child that fills this
 * FrameLayout. init creates the player and texture view, and the texture listener gives the player
 * a Surface once the texture exists. prepare sets the data source, listener and ad type and
 * prepares asynchronously, and start, pause and stop drive playback. Playback starts when the view
 * turns VISIBLE, or on attach on older Android versions. A polling timer reports the real start,
 * and the completion listener reports the finish unless stop() ran first. stop is one-way: it
 * releases and nulls the player, surface and texture view.
 */
package com.fenvirix.appunion.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKVideoView extends FrameLayout{
    private String TAG = "IJKVideoView";
    private Surface mSurface;
    private TextureView mTextureView;
    private IjkMediaPlayer mMediaPlayer;
    /**
     * Set on completion; after that, start() refuses to restart "videoMsg" and "plaqueVideo" ads.
     */
    private boolean isVideoFinished = false;
    /**
     * Cleared by stop(), so a completion arriving afterwards is not reported as a finish.
     */
    private boolean videoNotStop = true;
    private VideoViewListener mListener;
    /**
     * Set on VISIBLE, cleared on detach; together with isShown() it gates the start-play report.
     */
    private boolean isVisible = false;
    /**
     * Set by prepare; start() and the attach timer call equals on it, so prepare must run before
     * either.
     */
    private String adType;
    private Timer mProgressTimer;

    public IJKVideoView(@NonNull Context context) {
        this(context,null);
    }

    public IJKVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public IJKVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        Log.i(TAG, "init()");
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mTextureView = new TextureView(getContext());
        addView(mTextureView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTextureView.setSurfaceTextureListener(mTextureListener);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "Attached To Window ");
                // Period of 100 ms, but the timer is cancelled on the first tick, so this is a
                // one-shot background check.
                final Timer attachTimer = new Timer();
                attachTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread. On API 22 and lower it starts playback on
                        // attach unless the type is "plaqueVideo" or "video"; on newer versions
                        // only a visibility change starts it.
                        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1&&!adType.equals("plaqueVideo")&&!adType.equals("video")){
                            Log.i(TAG, "Attached To Window start video");
                            start();
                        }
                        attachTimer.cancel();
                    }
                },0,100);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isVisible = false;
                Log.i(TAG, "addOnAttachStateChangeListener,Detached From Window ");
            }
        });
    }

    public void prepare(String mVideoPath,VideoViewListener listener,String adType){
        mListener = listener;
        this.adType = adType;
        try {

            // Reset first so the same player can be prepared again with a new source.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    Log.i(TAG, "video prepared,duration:"+mMediaPlayer.getDuration());
                    mListener.onVideoPrepared();
                }
            });
            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    mListener.onVideoError("setOnErrorListener,what="+what+",extra="+extra);
                    Log.i(TAG, "what="+what+",extra="+extra);
                    // Returning false leaves the error marked as not handled by this listener.
                    return false;
                }
            });
            // Preparation is asynchronous; onVideoPrepared comes from the listener above, and
            // exceptions from reset or setDataSource reach onVideoError with their message.
            mMediaPlayer.prepareAsync();
        }catch (Exception e){
            mListener.onVideoError(e.getMessage());
        }
    }

    public long getDuration(){
        return mMediaPlayer.getDuration();
    }

    public long getCurrentProgress(){
        return mMediaPlayer.getCurrentPosition();
    }

    public void seekTo(long progress){
        mMediaPlayer.seekTo(progress);
    }

    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureAvailable");
            // The player renders onto this Surface as soon as the texture exists, whether that
            // happens before or after prepare.
            mSurface = new Surface(surface);
            mMediaPlayer.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i(TAG, "onSurfaceTextureDestroyed");
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Exceptions from reset or prepare are only printed.
     */
    public void reset(String videoPath){
        try{
            mMediaPlayer.reset();
            mMediaPlayer.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void pause(){
        // Cancelling the timer first means no start report can arrive while paused; after stop()
        // the player is null and is left alone.
        cancelProgressTimer();
        if (mMediaPlayer!=null){
            mMediaPlayer.pause();
        }
    }

    private void cancelProgressTimer(){
        if (mProgressTimer!=null){
            mProgressTimer.cancel();
        }
    }

    public void start(){
        // For "videoMsg" and "plaqueVideo", playback does not restart once it has finished.
        if ((adType.equals("videoMsg")||adType.equals("plaqueVideo"))&&isVideoFinished){
            return;
        }

        if (mMediaPlayer!=null){
            // Set again on each start. isVideoFinished is set on every completion, but the finish
            // is reported only while stop() has not run.
            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.i(TAG, "Video completed");
                    if (videoNotStop){
                        mListener.onVideoFinish();
                    }
                    isVideoFinished = true;
                }
            });
            // Polls every 10 ms until the position passes 10 ms, then reports the start on the UI
            // thread. A new start() replaces the timer of the last one.
            cancelProgressTimer();
            mProgressTimer = new Timer();
            mProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The first ticks see position 0 and wait; at, say, 20 ms the check passes.
                    // cancel() ends this task only, and the Timer stays until cancelProgressTimer.
                    if (getCurrentProgress()>10){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread through post; a view neither marked
                                // visible nor shown gets no start report.
                                if (isVisible||isShown()){
                                    mListener.onVideoStartPlay();
                                    Log.i(TAG, "onVideoStartPlay");
                                }
                            }
                        });
                        cancel();
                    }
                }
            },0,10);
            mMediaPlayer.start();
            Log.i(TAG, "start Video");
        }
    }

    public void stop(){
        if (mMediaPlayer!=null){
            // Cleared before stopping so the finish callback stays silent from here on.
            videoNotStop = false;
            cancelProgressTimer();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Once nulled, later start, pause and setVolume calls do nothing.
            mMediaPlayer = null;
            if (mTextureView!=null){
                mTextureView.setSurfaceTextureListener(null);
                mTextureView.destroyDrawingCache();
                mTextureView = null;
                mTextureListener = null;
            }
            if (mSurface!=null){
                mSurface.release();
                mSurface = null;
            }
            destroyDrawingCache();
        }
    }

    public int getMediaWidth(){
        return mMediaPlayer.getVideoWidth();
    }

    public int getMediaHeight(){
        return mMediaPlayer.getVideoHeight();
    }

    public void setVolume(float left,float right){
        if (mMediaPlayer!=null){
            mMediaPlayer.setVolume(left,right);
        }
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE pause, VISIBLE starts.
        if (visibility == View.INVISIBLE){
            Log.i(TAG, "onVisibilityChanged = INVISIBLE"+",pause video");
            pause();
        }else if (visibility == View.VISIBLE){
            Log.i(TAG, "onVisibilityChanged = VISIBLE"+",start video");
            // Set before start() so the posted start report passes its visibility check.
            isVisible = true;
            start();
        }else{
            Log.i(TAG, "onVisibilityChanged = GONE"+",pause video");
            pause();
        }
    }

    public Bitmap decodeFrame() {
        // Reads the frame currently on the TextureView; it must run before stop(), which nulls
        // mTextureView.
        return mTextureView.getBitmap();
    }
}
