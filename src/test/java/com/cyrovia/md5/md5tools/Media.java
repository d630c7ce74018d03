package com.cyrovia.md5.md5tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test media made with Debian's ffmpeg, and waiting for background work. */
final class Media {

    /** A one-second mp4 whose header times are 2020-01-01, padded with zeros to at least minBytes. */
    static File mp4(File dir, String name, long minBytes) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x64:rate=10", "-t", "1", "-c:v", "mpeg4", "-f", "mp4",
                "-metadata", "creation_time=2020-01-01T00:00:00Z", out.getPath())
                .redirectErrorStream(true).start();
        if (p.waitFor() != 0 || !out.isFile()) throw new IllegalStateException("ffmpeg failed");
        if (out.length() < minBytes) {
            try (RandomAccessFile raf = new RandomAccessFile(out, "rw")) {
                raf.setLength(minBytes);
            }
        }
        return out;
    }

    static String md5(File f) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Runs the main looper until cond holds (background threads post their results to it). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Media() {
    }
}
