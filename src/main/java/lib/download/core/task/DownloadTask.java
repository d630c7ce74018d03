package lib.download.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyrovia.md5.util.RetrofitSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file with the app's HTTP client into path/name (through a ".tmp" file, so a
 * failed download leaves nothing under the name), on a thread of its own.
 */
public class DownloadTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Builder b;

    private DownloadTask(Builder builder) {
        this.b = builder;
    }

    public void start() {
        new Thread(this::run, "download").start();
    }

    private void run() {
        MAIN.post(() -> b.downloadListener.onStart());
        File file = new File(b.path, b.name);
        File tmp = new File(b.path, b.name + ".tmp");
        Request request = new Request.Builder().url(b.url).build();
        try (Response response = RetrofitSingleton.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            new File(b.path).mkdirs();
            long total = response.body().contentLength();
            long done = 0;
            long startTime = SystemClock.uptimeMillis();
            int shown = -1;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != shown && b.progressListener != null) {
                        shown = progress;
                        long speed = done * 1000 / Math.max(1, SystemClock.uptimeMillis() - startTime);
                        MAIN.post(() -> b.progressListener.onProgress(progress, total, speed));
                    }
                }
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            MAIN.post(() -> b.downloadListener.onFinish(file.getPath()));
        } catch (Exception e) {
            tmp.delete();
            MAIN.post(() -> b.downloadListener.onException(e));
        }
    }

    public static class Builder {
        private final String url;
        private String path;
        private String name;
        private ProgressListener progressListener;
        private DownloadListener downloadListener;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setProgressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public Builder setDownloadListener(DownloadListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
