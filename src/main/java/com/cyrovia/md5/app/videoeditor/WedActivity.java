/*
 * Extends NImg2VideoActivity so that each produced video is merged with a background track through
 * FFmpeg. The track is cached as the "type" extra plus .mp3 in the app's external music folder.
 * When that file is absent, downloadAudios fetches its parts in parallel, joins them into it, and
 * then points audioPath at it. processVideo reads audioPath at call time, so it uses the default
 * path until a download finishes.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.DownloadPathUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class WedActivity extends NImg2VideoActivity {

    /**
     * Parts of the track, joined in this order; the "baby" type replaces them with a three-part
     * set.
     */
    public String[] audioUrls = new String[]{
            "https://audio.example/media/md/audio/wed1",
            "https://audio.example/media/md/audio/wed2",
            "https://audio.example/media/md/audio/wed3",
            "https://audio.example/media/md/audio/wed4"
    };
    public String audioPath = "/sdcard/mei.mp3";
    public File audioFile;
    public String audioType;
    private Disposable audioDisposable;

    @Override
    public void processVideo(String path, Bundle bundle) {
        bundle.putString("srcVideo",path);
        bundle.putString("srcAudio",audioPath);
        String filePath = DownloadPathUtils.outputPath();
        int exeRs = FFmpeg.execute(FilterCommands.mergeAudioCommand(path,audioPath,filePath));
        bundle.putString("rsVideo",filePath);
        bundle.putInt("exeRs",exeRs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioType = getIntent().getStringExtra("type");
        audioFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), audioType+".mp3");
        // A cached file is used as it is; the URL list is chosen and downloaded only when the file
        // is absent.
        if (!audioFile.exists()){
            if ("baby".equalsIgnoreCase(audioType)){
                audioUrls = new String[]{
                        "https://audio.example/media/md/audio/wa1",
                        "https://audio.example/media/md/audio/wa2",
                        "https://audio.example/media/md/audio/wa3"
                };
            }
            downloadAudios();
        }else {
            audioPath = audioFile.getAbsolutePath();
        }

    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending download from delivering its result after the activity is
        // gone.
        if (audioDisposable != null) {
            audioDisposable.dispose();
        }
        super.onDestroy();
    }

    public final File downloadAudio(String u) throws Exception {
        File imagesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!imagesDir.exists()){
            imagesDir.mkdirs();
        }
        // The file name is the substring from the last slash, keeping the slash.
        File file = HttpUtil.downFile(u, imagesDir.getAbsolutePath(), u.substring(u.lastIndexOf("/")));
        // A null from HttpUtil becomes an exception, which fails the zip below.
        if (file == null){
            throw new Exception("down error");
        }
        return file;
    }

    /**
     * Downloads all audio parts in parallel and merges them into the audio file.
     */
    public final void downloadAudios() {
        List<Observable<File>> futures = new LinkedList<>();
        for (String audioUrl : audioUrls) {
            futures.add(Observable.just(audioUrl).map(s -> {
                return downloadAudio(s);
            }).subscribeOn(Schedulers.io())) ;
        }
        // zip waits for every part and passes them in list order, so the merged file keeps the URL
        // order. If any part fails, the whole zip errors; that is only logged, and audioPath stays
        // unchanged.
        audioDisposable = Observable.zip(futures, o -> {
            File[] files = new File[o.length];
            for (int i = 0; i < o.length; i++) {
                File file = (File) o[i];
                files[i] = file;
                // A part of 10240 bytes or less counts as a failed download and aborts the merge.
                if (!file.exists() || file.length() <= 10*1024){
                    throw new Exception("down error111");
                }
            }
            FileDownloader.mergeFiles(files, audioFile.getAbsolutePath());
            return audioFile;
        }).observeOn(AndroidSchedulers.mainThread() ).subscribe(file -> {
            // Runs on the main thread because of observeOn.
            audioPath = file.getAbsolutePath();
        }, throwable -> {
            Log.e("WedActivity", "accept: down error222" );
            throwable.printStackTrace();
        });
    }
}
