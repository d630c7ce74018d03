package com.cyrovia.md5.app.m3u8;

import android.util.Log;

import com.arialyy.aria.core.download.M3U8Entity;
import com.arialyy.aria.core.download.m3u8.M3U8LiveOption;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.processor.IBandWidthUrlConverter;
import com.arialyy.aria.core.processor.IKeyUrlConverter;
import com.arialyy.aria.core.processor.ILiveTsUrlConverter;
import com.arialyy.aria.core.processor.ITsMergeHandler;
import com.arialyy.aria.core.processor.IVodTsUrlConverter;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.FilterCommands;

import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Aria's m3u8 options for a video download (buildVodOption) and a live recording (parse): segment,
 * key and variant addresses written relative to their playlist are resolved against it, and the
 * segments are joined by {@link TsMerger} into the task's file.
 */
public class M3u8LiveOptionParser {

    public M3U8VodOption buildVodOption(String url) {
        return new M3U8VodOption()
                .setVodTsUrlConvert(new VodUrls())
                .setBandWidthUrlConverter(new VariantUrl())
                .setKeyUrlConverter(new KeyUrl())
                .merge(true)
                .setMergeHandler(new TsMerger());
    }

    /** A live recording: new segments as the playlist grows; the screen merges them when it stops. */
    public M3U8LiveOption parse(String url) {
        return new M3U8LiveOption()
                .setLiveTsUrlConvert(new LiveUrl())
                .setBandWidthUrlConverter(new VariantUrl())
                .setKeyUrlConverter(new KeyUrl())
                .setMergeHandler(new TsMerger());
    }

    static String resolve(String base, String url) {
        return URI.create(base).resolve(url.trim()).toString();
    }

    public static class VodUrls implements IVodTsUrlConverter {
        @Override
        public List<String> convert(String m3u8Url, List<String> tsUrls) {
            List<String> urls = new ArrayList<>();
            for (String ts : tsUrls) {
                urls.add(resolve(m3u8Url, ts));
            }
            return urls;
        }
    }

    public static class LiveUrl implements ILiveTsUrlConverter {
        @Override
        public String convert(String m3u8Url, String tsUrl) {
            return resolve(m3u8Url, tsUrl);
        }
    }

    public static class VariantUrl implements IBandWidthUrlConverter {
        @Override
        public String convert(String m3u8Url, String bandWidthUrl) {
            return resolve(m3u8Url, bandWidthUrl);
        }
    }

    public static class KeyUrl implements IKeyUrlConverter {
        @Override
        public String convert(String m3u8Url, String tsListUrl, String keyUrl) {
            return resolve(tsListUrl, keyUrl);
        }
    }

    /**
     * Joins the segments in the given order into the m3u8 entity's file: with an AES-128 key (the
     * one Aria saved at keyPath) each segment is decrypted first (the playlist's IV, or the
     * segment's number when it names none); the joined stream is then turned into an mp4 by ffmpeg.
     */
    public static class TsMerger implements ITsMergeHandler {
        @Override
        public boolean merge(M3U8Entity m3u8, List<String> tsPaths) {
            File target = new File(m3u8.getFilePath());
            String key = null;
            if ("AES-128".equalsIgnoreCase(m3u8.method) && m3u8.keyPath != null && new File(m3u8.keyPath).isFile()) {
                key = FileDownloader.readFile(new File(m3u8.keyPath));
            }
            File[] parts = new File[tsPaths.size()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = new File(tsPaths.get(i));
                if (key != null) {
                    File plain = new File(parts[i].getPath() + ".dec");
                    if (!FileDownloader.decryptFile(key, iv(m3u8.iv, i), parts[i].getPath(), plain.getPath())) {
                        Log.e("TsMerger", "decrypt failed: " + parts[i]);
                        return false;
                    }
                    parts[i] = plain;
                }
            }
            File joined = new File(target.getPath() + ".ts");
            if (!FileDownloader.mergeFiles(parts, joined.getPath(), key != null)) {
                return false;
            }
            int rs = FFmpeg.execute(FilterCommands.buildConvertCommand(new String[]{joined.getPath()}, target.getPath()));
            joined.delete();
            return rs == 0;
        }

        static byte[] iv(String hex, int sequence) {
            byte[] iv = new byte[16];
            BigInteger value = hex == null || hex.isEmpty() ? BigInteger.valueOf(sequence)
                    : new BigInteger(hex.trim().replaceFirst("^0[xX]", ""), 16);
            byte[] raw = value.toByteArray();
            int n = Math.min(raw.length, 16);
            System.arraycopy(raw, raw.length - n, iv, 16 - n, n);
            return iv;
        }
    }
}
