// Stand-in for the LanSong SDK (com.lansosdk.videoeditor, not served by any registry): the progress
// callback of VideoEditor, called on the main thread with the percent done (0-100).
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
