package app.shared.core.module.parse.api;

import com.cyrovia.md5.util.RetrofitSingleton;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The short-video parse API. Each call sends the share link and returns the JSON answer:
 * single {"data":{"playAddr","desc","pics"}}, alternative {"Content":{"video"}},
 * batch (an account's works) {"code":1,"data":[{"playAddr","desc","cover"}]}.
 */
public class ParseApi {

    public static final String BASE = "https://api.dsp.example/parse/";

    public String parseSingle(String url) throws IOException {
        return get("single", url);
    }

    public String parseAlternative(String url) throws IOException {
        return get("alternative", url);
    }

    public String parseBatch(String url) throws IOException {
        return get("batch", url);
    }

    private String get(String path, String url) throws IOException {
        Request request = new Request.Builder().url(BASE + path + "?url=" + URLEncoder.encode(url, "UTF-8")).build();
        try (Response response = RetrofitSingleton.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("解析服务不可用(" + response.code() + ")");
            }
            return response.body().string();
        }
    }
}
