package com.cyrovia.md5.app.videoeditor;

import java.io.Serializable;

/**
 * One entry of the editor's tool list: its name (mHintId, which also tells the screens which tool
 * was opened), its description (mMoreId), and whether the tool gives a video and / or an audio.
 * Sent to each tool screen as the "info" extra.
 */
public class DemoInfo implements Serializable {
    public final int mHintId;
    public final int mMoreId;
    public final boolean isOutVideo;
    public final boolean isOutAudio;

    public DemoInfo(int hintId, int moreId, boolean outVideo, boolean outAudio) {
        mHintId = hintId;
        mMoreId = moreId;
        isOutVideo = outVideo;
        isOutAudio = outAudio;
    }
}
