package common.lib.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device's id (also the user's invite code) and the name a card key is stored under in the
 * key repository.
 */
public class DeviceUtils {

    /**
     * ANDROID_ID; where the system gives none, an id made once and kept in the "device"
     * preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("id", id).commit();
        }
        return id;
    }

    /** The key's MD5 as 32 hex digits: the repository never holds the key itself. */
    public static String encodeKey(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
