// Stand-in for the LanSong SDK's VideoEditor (com.lansosdk.videoeditor, not served by any registry),
// written from the app's callers: each executeXxx call runs Debian's ffmpeg as a process (blocking,
// so callers run it off the main thread) and returns the file it wrote under
// lansongBox on external storage, or null when the input is unusable or ffmpeg fails. Progress, read
// from ffmpeg's -progress output, reaches the listener on the main thread.
package com.lansosdk.videoeditor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoEditor {
    private static final String TAG = "VideoEditor";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private onVideoEditorProgressListener mProgressListener;

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        mProgressListener = listener;
    }

    /** The video plays backwards; the audio is kept as it is. */
    public String executeVideoReverse(String srcPath) {
        MediaInfo info = video(srcPath);
        return info == null ? null : encode(info.vDuration, 0, "-i", srcPath, "-vf", "reverse", "-c:a", "copy");
    }

    /** The .jpeg pictures of picDir (in name order) as a 25 fps video showing framerate pictures a second. */
    public String executeConvertPictureToVideo(String picDir, float framerate) {
        File[] pics = new File(picDir).listFiles((d, name) -> name.endsWith(".jpeg"));
        if (pics == null || pics.length == 0 || framerate <= 0) {
            return null;
        }
        Arrays.sort(pics);
        MediaInfo first = new MediaInfo(pics[0].getPath());
        if (!first.prepare() || !first.isHaveVideo()) {
            return null;
        }
        // Every picture is scaled to the first one's size (even, as H.264 needs); the 25 fps are made in the
        // filter, since an output -r keeps only a frame or two of the last picture.
        String scale = String.format(Locale.US, "fps=25,scale=%d:%d,setsar=1", first.vWidth / 2 * 2, first.vHeight / 2 * 2);
        return encode(pics.length / framerate, 0, "-framerate", String.valueOf(framerate), "-pattern_type", "glob",
                "-i", new File(picDir, "*.jpeg").getPath(), "-vf", scale);
    }

    /** One picture shown for duration seconds. */
    public String executePicture2Video(String srcPath, float duration) {
        if (!new File(srcPath).isFile() || duration <= 0) {
            return null;
        }
        return encode(duration, 0, "-loop", "1", "-i", srcPath, "-t", String.valueOf(duration),
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2,setsar=1", "-r", "25");
    }

    /** durationS seconds of the audio from startS, as AAC in an .m4a file. */
    public String executeCutAudio(String srcFile, float startS, float durationS) {
        MediaInfo info = new MediaInfo(srcFile);
        if (!info.prepare() || !info.isHaveAudio() || durationS <= 0) {
            return null;
        }
        return run(durationS, "m4a", "-ss", String.valueOf(startS), "-t", String.valueOf(durationS),
                "-i", srcFile, "-vn", "-c:a", "aac");
    }

    /** durationS seconds of the video from startS. */
    public String executeCutVideo(String videoFile, float startS, float durationS) {
        MediaInfo info = video(videoFile);
        if (info == null || durationS <= 0) {
            return null;
        }
        return encode(durationS, 0, "-ss", String.valueOf(startS), "-t", String.valueOf(durationS),
                "-i", videoFile, "-c:a", "aac");
    }

    /** The audio track alone (.m4a); AAC is copied, other codecs become AAC. */
    public String executeGetAudioTrack(String srcMp4Path) {
        MediaInfo info = new MediaInfo(srcMp4Path);
        if (!info.prepare() || !info.isHaveAudio()) {
            return null;
        }
        return run(info.aDuration, "m4a", "-i", srcMp4Path, "-vn", "-c:a",
                "aac".equalsIgnoreCase(info.aCodecName) ? "copy" : "aac");
    }

    /** The video track alone, copied without its audio. */
    public String executeGetVideoTrack(String srcMp4Path) {
        MediaInfo info = video(srcMp4Path);
        return info == null ? null : run(info.vDuration, "mp4", "-i", srcMp4Path, "-an", "-c:v", "copy");
    }

    /**
     * The videos one after the other. Their resolutions must be equal: unless ignorecheck, a list
     * whose sizes differ gives null.
     */
    public String executeConcatDiffentMp4(ArrayList<String> videos, boolean ignorecheck) {
        if (videos == null || videos.size() < 2) {
            return null;
        }
        List<String> args = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        boolean audio = true;
        float total = 0;
        MediaInfo first = null;
        for (int i = 0; i < videos.size(); i++) {
            MediaInfo info = video(videos.get(i));
            if (info == null) {
                return null;
            }
            if (first == null) {
                first = info;
            } else if (!ignorecheck && (info.vWidth != first.vWidth || info.vHeight != first.vHeight)) {
                return null;
            }
            audio &= info.isHaveAudio();
            total += info.vDuration;
            args.add("-i");
            args.add(videos.get(i));
        }
        for (int i = 0; i < videos.size(); i++) {
            filter.append(String.format(Locale.US, "[%d:v]scale=%d:%d,setsar=1[v%d];", i, first.vWidth, first.vHeight, i));
        }
        for (int i = 0; i < videos.size(); i++) {
            filter.append("[v").append(i).append("]").append(audio ? "[" + i + ":a]" : "");
        }
        filter.append(String.format(Locale.US, "concat=n=%d:v=1:a=%d", videos.size(), audio ? 1 : 0));
        args.add("-filter_complex");
        args.add(filter.toString());
        return encode(total, 0, args.toArray(new String[0]));
    }

    /** Re-encodes the video at percent (0 to 1) of its bitrate; the audio is copied. */
    public String executeVideoCompress(String srcPath, float percent) {
        MediaInfo info = video(srcPath);
        if (info == null || percent <= 0 || percent > 1) {
            return null;
        }
        return encode(info.vDuration, Math.max(1, (int) (info.vBitRate * percent)), "-i", srcPath, "-c:a", "copy");
    }

    /** The picture laid over every frame with its top left corner at (overX, overY). */
    public String executeOverLayVideoFrame(String videoPath, String pngPath, int overX, int overY) {
        MediaInfo info = video(videoPath);
        if (info == null || !new File(pngPath).isFile()) {
            return null;
        }
        return encode(info.vDuration, 0, "-i", videoPath, "-i", pngPath, "-filter_complex",
                String.format(Locale.US, "[0:v][1:v]overlay=%d:%d", overX, overY), "-map", "0:a?", "-c:a", "copy");
    }

    /** Picture and sound speed times speed (0.5 plays at half speed, 2 at double). */
    public String executeAdjustVideoSpeed(String srcPath, float speed) {
        MediaInfo info = video(srcPath);
        if (info == null || speed <= 0) {
            return null;
        }
        String filter = String.format(Locale.US, "[0:v]setpts=%f*PTS[v]", 1 / speed);
        if (info.isHaveAudio()) {
            // atempo takes 0.5 to 2 per step: chain steps for speeds outside that range.
            StringBuilder tempo = new StringBuilder();
            float left = speed;
            while (left > 2 || left < 0.5f) {
                float step = left > 2 ? 2 : 0.5f;
                tempo.append("atempo=").append(step).append(',');
                left /= step;
            }
            filter += String.format(Locale.US, ";[0:a]%satempo=%f[a]", tempo, left);
        }
        return encode(info.vDuration / speed, 0, "-i", srcPath, "-filter_complex", filter, "-map", "[v]",
                "-map", info.isHaveAudio() ? "[a]" : "0:a?", "-c:a", "aac");
    }

    /** Left half kept, its mirror image drawn as the right half. */
    public String executeVideoMirrorH(String srcPath) {
        return filter(srcPath, "crop=iw/2:ih:0:0,split[left][tmp];[tmp]hflip[right];[left][right]hstack");
    }

    /** Top half kept, its mirror image drawn as the bottom half. */
    public String executeVideoMirrorV(String srcPath) {
        return filter(srcPath, "crop=iw:ih/2:0:0,split[top][tmp];[tmp]vflip[bottom];[top][bottom]vstack");
    }

    /** Turned upside down. */
    public String executeVideoRotateVertically(String srcPath) {
        return filter(srcPath, "vflip");
    }

    /** Turned left to right. */
    public String executeVideoRotateHorizontally(String srcPath) {
        return filter(srcPath, "hflip");
    }

    /** Re-encoded at framerate frames a second and bitrate bits a second. */
    public String executeAdjustFrameRate(String video, float framerate, int bitrate) {
        MediaInfo info = video(video);
        if (info == null || framerate <= 0 || bitrate <= 0) {
            return null;
        }
        return encode(info.vDuration, bitrate, "-i", video, "-r", String.valueOf(framerate), "-c:a", "copy");
    }

    /**
     * The video's picture with the audio file's sound, both copied (AAC raw streams are put into
     * MP4). deleteVideo removes the video file once the result is written.
     */
    public static String mergeAVDirectly(String audio, String video, boolean deleteVideo) {
        MediaInfo a = new MediaInfo(audio);
        MediaInfo v = new MediaInfo(video);
        if (!a.prepare() || !a.isHaveAudio() || !v.prepare() || !v.isHaveVideo()) {
            return null;
        }
        String rs = new VideoEditor().run(v.vDuration, "mp4", "-i", audio, "-i", video, "-map", "0:a",
                "-map", "1:v", "-c", "copy", "-shortest");
        if (rs != null && deleteVideo) {
            new File(video).delete();
        }
        return rs;
    }

    private String filter(String srcPath, String vf) {
        MediaInfo info = video(srcPath);
        return info == null ? null : encode(info.vDuration, 0, "-i", srcPath, "-filter_complex", "[0:v]" + vf,
                "-map", "0:a?", "-c:a", "copy");
    }

    /** The prepared info of a file that has a picture, else null. */
    private static MediaInfo video(String path) {
        MediaInfo info = new MediaInfo(path);
        return info.prepare() && info.isHaveVideo() ? info : null;
    }

    /** Runs ffmpeg with args, encoding the video as H.264 (at bitRate when above 0), into an .mp4. */
    private String encode(float seconds, int bitRate, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p"));
        if (bitRate > 0) {
            cmd.addAll(Arrays.asList("-b:v", String.valueOf(bitRate), "-maxrate", String.valueOf(bitRate),
                    "-bufsize", String.valueOf(bitRate * 2)));
        }
        return run(seconds, "mp4", cmd.toArray(new String[0]));
    }

    /** Runs ffmpeg with args into a new file of lansongBox: the file, or null (and no file) on failure. */
    String run(float seconds, String suffix, String... args) {
        String dst = LanSongFileUtil.createFileInBox(suffix);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error",
                "-progress", "pipe:1", "-nostats"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(dst);
        StringBuilder log = new StringBuilder();
        int code = -1;
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=") && seconds > 0) {
                    try {
                        progress((int) Math.min(99, Long.parseLong(line.substring(12)) / 10000 / seconds));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                } else if (!line.contains("=")) {
                    log.append(line).append('\n');
                }
            }
            code = p.waitFor();
        } catch (Exception e) {
            log.append(e);
        }
        File out = new File(dst);
        if (code != 0 || out.length() == 0) {
            Log.e(TAG, "ffmpeg " + cmd + " failed (" + code + "): " + log);
            out.delete();
            return null;
        }
        progress(100);
        return dst;
    }

    private void progress(final int percent) {
        final onVideoEditorProgressListener listener = mProgressListener;
        if (listener != null) {
            MAIN.post(() -> listener.onProgress(VideoEditor.this, percent));
        }
    }
}
