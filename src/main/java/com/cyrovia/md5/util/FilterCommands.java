package com.cyrovia.md5.util;

import android.text.TextUtils;

import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.util.Locale;

/**
 * The FFmpeg argument strings the editor screens run (without the leading "ffmpeg"; paths and
 * filter graphs are quoted, so the runner splits the string as a shell would), and the facts about
 * a media file the screens read before building them.
 */
public class FilterCommands {

    // 媒体信息 (read with ffprobe through the LanSong MediaInfo stand-in)

    /**
     * Duration in milliseconds, 0 when it cannot be read.
     */
    public static long getDuration(String path) {
        MediaInfo info = info(path);
        return info == null ? 0 : (long) (Math.max(info.vDuration, info.aDuration) * 1000);
    }

    /**
     * {width, height} as shown, i.e. swapped for a video recorded rotated by 90 or 270 degrees;
     * {0, 0} when unknown.
     */
    public static int[] getVideoSize(String path) {
        MediaInfo info = info(path);
        if (info == null || !info.isHaveVideo()) {
            return new int[]{0, 0};
        }
        boolean turned = info.vRotateAngle == 90 || info.vRotateAngle == 270;
        return turned ? new int[]{info.vHeight, info.vWidth} : new int[]{info.vWidth, info.vHeight};
    }

    /**
     * The picture's bits per second, else the file's worked out from size and duration; 0 when
     * neither is known.
     */
    public static long getBitrate(String path) {
        MediaInfo info = info(path);
        if (info != null && info.vBitRate > 0) {
            return info.vBitRate;
        }
        long duration = getDuration(path);
        return duration > 0 ? new File(path).length() * 8 * 1000 / duration : 0;
    }

    public static boolean hasAudio(String path) {
        MediaInfo info = info(path);
        return info != null && info.isHaveAudio();
    }

    public static boolean hasVideo(String path) {
        MediaInfo info = info(path);
        return info != null && info.isHaveVideo();
    }

    /**
     * Reads the input's streams and writes nothing, e.g. "-hide_banner -i "a.mp4" -t 0 -f null -".
     */
    public static String probeCommand(String path) {
        return "-hide_banner -i " + q(path) + " -t 0 -f null -";
    }

    // 画面调整：亮度、对比度、饱和度（图片或视频，输出格式随输出路径）

    /**
     * Brightness from -10 to 10, 0 leaves it.
     */
    public static String brightness(String src, String out, String value) {
        return "-i " + q(src) + " -vf " + q("hue=b=" + value) + " -c:a copy " + q(out);
    }

    /**
     * Contrast from -2 to 2, 1 leaves it.
     */
    public static String contrast(String src, String out, String value) {
        return "-i " + q(src) + " -vf " + q("eq=contrast=" + value) + " -c:a copy " + q(out);
    }

    /**
     * Saturation from -10 to 10, 1 leaves it and 0 gives grey.
     */
    public static String saturation(String src, String value, String out) {
        return "-i " + q(src) + " -vf " + q("hue=s=" + value) + " -c:a copy " + q(out);
    }

    // 尺寸

    /**
     * Stretches the picture to width x height.
     */
    public static String resize(String src, String out, int width, int height) {
        return "-i " + q(src) + " -vf " + q("scale=" + width + ":" + height + ",setsar=1") + " -c:a copy " + q(out);
    }

    /**
     * Fits the picture (originalWidth x originalHeight) into width x height keeping its shape, and
     * fills the rest with black.
     */
    public static String resizeWithPadding(String src, String out, int originalWidth, int originalHeight, int width, int height) {
        float ratio = Math.min(1f * width / originalWidth, 1f * height / originalHeight);
        int w = even(originalWidth * ratio);
        int h = even(originalHeight * ratio);
        String filter = "scale=" + w + ":" + h + ",pad=" + width + ":" + height + ":" + (width - w) / 2 + ":" + (height - h) / 2 + ":black,setsar=1";
        return "-i " + q(src) + " -vf " + q(filter) + " -c:a copy " + q(out);
    }

    /**
     * Frosted glass: a width x height frame whose background is the video filled and blurred, with
     * the whole video fitted on top in the middle.
     */
    public static String scale(String src, String out, int width, int height) {
        String size = width + ":" + height;
        String graph = "[0:v]split[a][b];"
                + "[a]scale=" + size + ":force_original_aspect_ratio=increase,crop=" + size + ",boxblur=20:5[bg];"
                + "[b]scale=" + size + ":force_original_aspect_ratio=decrease[fg];"
                + "[bg][fg]overlay=(W-w)/2:(H-h)/2,setsar=1";
        return "-i " + q(src) + " -filter_complex " + q(graph) + " -c:a copy " + q(out);
    }

    /**
     * Crops a width x height area whose top-left corner is (x, y).
     */
    public static String cropCmd(String src, String out, int width, int height, int x, int y) {
        return "-i " + q(src) + " -vf " + q("crop=" + width + ":" + height + ":" + x + ":" + y) + " -c:a copy " + q(out);
    }

    // 透视

    /**
     * See-through: the picture with its mirror image laid over it at half opacity, at width x
     * height rounded down to even numbers.
     */
    public static String insight(String src, String out, int width, int height) {
        String graph = "[0:v]split[a][b];[b]hflip,format=rgba,colorchannelmixer=aa=0.5[m];"
                + "[a][m]overlay=0:0,scale=" + even(width) + ":" + even(height) + ",format=yuv420p";
        return "-i " + q(src) + " -filter_complex " + q(graph) + " -c:a copy " + q(out);
    }

    /**
     * See-through of two videos: the second, at the first one's size and half opacity, laid over
     * the first with its top-left corner at (x, y). The sound is the first video's.
     */
    public static String insightTwo(String base, String overlay, int x, int y, String out) {
        String graph = "[1:v][0:v]scale2ref[o][b];[o]format=rgba,colorchannelmixer=aa=0.5[t];"
                + "[b][t]overlay=" + x + ":" + y + ":shortest=1,format=yuv420p[v]";
        return "-i " + q(base) + " -i " + q(overlay) + " -filter_complex " + q(graph)
                + " -map \"[v]\" -map 0:a? -c:a copy " + q(out);
    }

    // 声音

    /**
     * Puts the audio under the video's picture: the video's own sound is dropped and the result
     * ends with the shorter of the two.
     */
    public static String mergeAudioCommand(String video, String audio, String out) {
        return "-i " + q(video) + " -i " + q(audio) + " -map 0:v:0 -map 1:a:0 -c:v copy -c:a aac -shortest " + q(out);
    }

    /**
     * Reduces the noise in the sound; the picture is copied.
     */
    public static String denoiseCmd(String src, String out) {
        return "-i " + q(src) + " -af afftdn -c:v copy " + q(out);
    }

    public static String mp3ToAac(String src, String out) {
        return "-i " + q(src) + " -vn -c:a aac -b:a 128k " + q(out);
    }

    public static String aacToMp3Cmd(String src, String out) {
        return "-i " + q(src) + " -vn -c:a libmp3lame -q:a 2 " + q(out);
    }

    // 格式

    public static String mp4ToTs(String src, String out) {
        return "-i " + q(src) + " -c copy -bsf:v h264_mp4toannexb -f mpegts " + q(out);
    }

    /**
     * Joins ts (or other MPEG-TS) inputs into one mp4 without re-encoding.
     */
    public static String buildConvertCommand(String[] inputs, String out) {
        String input = inputs.length == 1 ? inputs[0] : "concat:" + TextUtils.join("|", inputs);
        return "-i " + q(input) + " -c copy -bsf:a aac_adtstoasc " + q(out);
    }

    /**
     * A gif of durationMs from startMs, 10 frames a second, 480 pixels wide.
     */
    public static String videoToGif(String src, int startMs, int durationMs, String out) {
        return "-ss " + seconds(startMs) + " -t " + seconds(durationMs) + " -i " + q(src)
                + " -vf " + q("fps=10,scale=480:-2") + " " + q(out);
    }

    /**
     * Re-encodes at factor times the source's bit rate, so the file is about factor times its
     * size; the sound is copied.
     */
    public static String buildRestoreCommand(String src, String out, float factor) {
        long bitrate = (long) (getBitrate(src) * factor);
        String rate = bitrate > 0 ? " -b:v " + bitrate : "";
        return "-i " + q(src) + rate + " -c:a copy " + q(out);
    }

    // 一键处理

    /**
     * Cuts from start for duration (both in seconds), crops a width x height area in the middle,
     * encodes at bitrate (bits per second, none when 0) and keeps or drops the sound.
     */
    public static String buildCommand(String src, int width, int height, int bitrate, float start, float duration, boolean keepAudio, String out) {
        return buildFullCommand(src, width, height, bitrate, start, duration, keepAudio, "0", out, false);
    }

    /**
     * As buildCommand, and also sets the brightness (-10 to 10, "0" leaves it) and mirrors the
     * picture when flip is set.
     */
    public static String buildFullCommand(String src, int width, int height, int bitrate, float start, float duration, boolean keepAudio, String brightness, String out, boolean flip) {
        StringBuilder filter = new StringBuilder("crop=" + even(width) + ":" + even(height));
        if (!TextUtils.isEmpty(brightness) && parseFloat(brightness) != 0f) {
            filter.append(",hue=b=").append(brightness);
        }
        if (flip) {
            filter.append(",hflip");
        }
        StringBuilder cmd = new StringBuilder();
        if (start > 0) {
            cmd.append("-ss ").append(format(start)).append(' ');
        }
        if (duration > 0) {
            cmd.append("-t ").append(format(duration)).append(' ');
        }
        cmd.append("-i ").append(q(src)).append(" -vf ").append(q(filter.toString()));
        if (bitrate > 0) {
            cmd.append(" -b:v ").append(bitrate);
        }
        cmd.append(keepAudio ? " -c:a aac" : " -an");
        cmd.append(' ').append(q(out));
        return cmd.toString();
    }

    private static String q(String s) {
        return "\"" + s + "\"";
    }

    private static int even(float value) {
        return ((int) value) / 2 * 2;
    }

    private static String seconds(int ms) {
        return format(ms / 1000f);
    }

    private static String format(float value) {
        return String.format(Locale.US, "%.3f", value);
    }

    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private static MediaInfo info(String path) {
        MediaInfo info = new MediaInfo(path);
        return info.prepare() ? info : null;
    }
}
