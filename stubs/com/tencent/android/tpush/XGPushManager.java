// Stand-in for the push service's client com.tencent.android.tpush.XGPushManager, which JNIInterface
// (ufoXinGeRegister, ufoXinGeUnRegister) and MyXGIOperateCallback call. It is not the push service
// and reaches no server: this device's registration (account and token) and its tags are kept in the
// app's own SharedPreferences. The token is made from this installation's device id and the account.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    /** onFail's code for an empty account. */
    public static final int ERROR_EMPTY_ACCOUNT = -1;

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.length() == 0) {
            callback.onFail(account, ERROR_EMPTY_ACCOUNT, "account is empty");
            return;
        }
        SharedPreferences store = store(context);
        String device = store.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
        }
        String token = sha1(device + ":" + account);
        store.edit().putString("device", device).putString("account", account).putString("token", token).apply();
        callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        store(context).edit().remove("account").remove("token").apply();
    }

    public static void setTag(Context context, String tagName) {
        Set<String> tags = getTags(context);
        tags.add(tagName);
        store(context).edit().putStringSet("tags", tags).apply();
    }

    public static void deleteTag(Context context, String tagName) {
        Set<String> tags = getTags(context);
        tags.remove(tagName);
        store(context).edit().putStringSet("tags", tags).apply();
    }

    /** This device's tags. */
    public static Set<String> getTags(Context context) {
        return new HashSet<>(store(context).getStringSet("tags", new HashSet<String>()));
    }

    /** This device's token, or null while it is not registered. */
    public static String getToken(Context context) {
        return store(context).getString("token", null);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
