// Stand-in for the LanSong SDK (com.lansosdk.videoeditor, not served by any registry): the media
// properties of a file, read by running Debian's ffprobe on it in prepare().
package com.lansosdk.videoeditor;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class MediaInfo {
    private static final String TAG = "MediaInfo";

    public final String filePath;
    public String fileSuffix;

    public int vWidth;
    public int vHeight;
    /** Seconds. */
    public float vDuration;
    public float vFrameRate;
    /** Bits per second. */
    public int vBitRate;
    public String vCodecName;
    /** Degrees the picture is turned when shown: 0, 90, 180 or 270. */
    public float vRotateAngle;

    public int aSampleRate;
    public int aChannels;
    public int aBitRate;
    public float aDuration;
    public String aCodecName;

    private boolean hasVideo;
    private boolean hasAudio;

    public MediaInfo(String path) {
        filePath = path;
    }

    /** Reads the file's streams with ffprobe; false when the file is missing or holds no stream. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", filePath).start();
            p.getOutputStream().close();
            String out = read(p.getInputStream());
            read(p.getErrorStream());
            if (p.waitFor() != 0) {
                return false;
            }
            JSONObject json = new JSONObject(out);
            JSONObject format = json.optJSONObject("format");
            float fileDuration = format == null ? 0 : (float) format.optDouble("duration", 0);
            int fileBitRate = format == null ? 0 : format.optInt("bit_rate", 0);
            fileSuffix = LanSongFileUtil.getFileSuffix(filePath);
            JSONArray streams = json.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                JSONObject disposition = s.optJSONObject("disposition");
                boolean cover = disposition != null && disposition.optInt("attached_pic") == 1;
                if ("video".equals(s.optString("codec_type")) && !cover && !hasVideo) {
                    hasVideo = true;
                    vWidth = s.optInt("width");
                    vHeight = s.optInt("height");
                    vDuration = (float) s.optDouble("duration", fileDuration);
                    vFrameRate = rate(s.optString("avg_frame_rate"));
                    vBitRate = s.optInt("bit_rate", fileBitRate);
                    vCodecName = s.optString("codec_name");
                    vRotateAngle = rotation(s);
                } else if ("audio".equals(s.optString("codec_type")) && !hasAudio) {
                    hasAudio = true;
                    aSampleRate = s.optInt("sample_rate");
                    aChannels = s.optInt("channels");
                    aBitRate = s.optInt("bit_rate", fileBitRate);
                    aDuration = (float) s.optDouble("duration", fileDuration);
                    aCodecName = s.optString("codec_name");
                }
            }
            return hasVideo || hasAudio;
        } catch (Exception e) {
            Log.e(TAG, "ffprobe failed on " + filePath, e);
            return false;
        }
    }

    public boolean isHaveVideo() {
        return hasVideo && vWidth > 0 && vHeight > 0;
    }

    public boolean isHaveAudio() {
        return hasAudio && aChannels > 0;
    }

    /** The stream's rotate tag, or its display matrix (turned the other way). */
    private static int rotation(JSONObject s) {
        JSONObject tags = s.optJSONObject("tags");
        int r = tags == null ? 0 : tags.optInt("rotate");
        JSONArray side = s.optJSONArray("side_data_list");
        for (int i = 0; side != null && i < side.length(); i++) {
            JSONObject d = side.optJSONObject(i);
            if (d != null && d.has("rotation")) {
                r = -d.optInt("rotation");
            }
        }
        return (r % 360 + 360) % 360;
    }

    /** "30000/1001" gives 29.97; "0/0" or nothing gives 0. */
    private static float rate(String r) {
        String[] parts = r.split("/");
        try {
            float num = Float.parseFloat(parts[0]);
            float den = parts.length > 1 ? Float.parseFloat(parts[1]) : 1;
            return den == 0 ? 0 : num / den;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
