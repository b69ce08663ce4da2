/*
 * A FrameLayout that owns one IJKVideoView filling it and forwards prepare, start, volume and stop
 * calls to it. The player is built in the constructor, so each method can be used right after
 * construction.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.widget.FrameLayout;

import com.fenvirix.appunion.sdk.video.IJKVideoView;
import com.fenvirix.appunion.sdk.video.VideoViewListener;

/**
 * Holds the ad's player; the IJKVideoView is always child 0.
 */
public class MediaView extends FrameLayout {

    private IJKVideoView mVideoView;

    public MediaView(Context context) {
        super(context);
        mVideoView = new IJKVideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void prepare(String path, VideoViewListener listener, String renderType) {
        mVideoView.prepare(path, listener, renderType);
    }

    public void startVideo() {
        mVideoView.start();
    }

    public void setVoiceOpen(boolean open) {
        // Mutes by setting both channels to 0 and unmutes with 1 on each; there are no levels in
        // between.
        float volume = open ? 1f : 0f;
        mVideoView.setVolume(volume, volume);
    }

    /**
     * Only stops the player; the view stays in the layout.
     */
    public void destroy() {
        mVideoView.stop();
    }
}
