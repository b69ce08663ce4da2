/*
 * The callbacks a video view reports through: download, preparation, playback start and end, and
 * errors.
 */
package com.fenvirix.appunion.sdk.video;

public interface VideoViewListener {
    void onVideoPrepared();

    void onVideoDownloaded(String path);

    void onVideoStartPlay();

    void onVideoDownloadFail();

    void onVideoFinish();

    void onVideoError(String errorMsg);
}
