/*
 * Stand-in for NetEase HTProtect (the anti-cheat engine; no registry serves it): a small working
 * replacement with the members the SDK calls. init answers through its callback: 400 with the
 * engine's data (sdkData) while it holds no config data for the product, 200 once the config data
 * has been set through ioctl. It holds the role info and the touch-event registration, computes tokens from
 * the role and the device for getTokenAsync, and logOut clears role and registration.
 */
package com.netease.htprotect;

import android.content.Context;
import android.provider.Settings;

import com.netease.htprotect.callback.HTPCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HTProtect {

    /** ioctl command: the config data fetched from the server with the engine's sdkData. */
    public static final int CMD_SET_CONFIG_DATA = 1;
    public static final int CODE_OK = 200;
    public static final int CODE_NEED_CONFIG = 400;
    public static final int CODE_NOT_READY = 0;

    /** The token answer of getTokenAsync. */
    public static final class TokenResult {
        public int code;
        public String token;

        TokenResult(int code, String token) {
            this.code = code;
            this.token = token;
        }
    }

    public interface TokenCallback {
        void onResult(TokenResult result);
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static String productId;
    private static String deviceId = "";
    private static HTProtectConfig config;
    private static String configData;
    private static String configProductId;
    private static String[] roleInfo;
    private static int[] touchEvent;

    private HTProtect() {
    }

    public static synchronized void init(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        HTProtect.productId = productId;
        HTProtect.config = config;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;
        if (configData == null || !configProductId.equals(productId)) {
            callback.onReceive(CODE_NEED_CONFIG, digest("sdkData|" + productId + "|" + config.channel + "|" + deviceId));
        } else {
            callback.onReceive(CODE_OK, "");
        }
    }

    /** The stand-in runs in one process: the same as init. */
    public static void initOutMainProcess(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        init(context, productId, callback, config);
    }

    public static synchronized void ioctl(int cmd, String data) {
        if (cmd == CMD_SET_CONFIG_DATA && data != null && !data.isEmpty()) {
            configData = data;
            configProductId = productId;
        }
    }

    public static synchronized void setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                                String roleServer, int serverId, String extJson) {
        if (productId == null) return;
        roleInfo = new String[]{businessId, roleId, roleName, roleAccount, roleServer, String.valueOf(serverId), extJson};
    }

    public static synchronized void registerTouchEvent(int gameplayId, int sceneId) {
        if (productId == null) return;
        touchEvent = new int[]{gameplayId, sceneId};
    }

    public static synchronized void unregisterTouchEvent() {
        touchEvent = null;
    }

    public static synchronized void logOut() {
        roleInfo = null;
        touchEvent = null;
    }

    /** Answers on the engine's thread: 200 and a token from the role and device once inited, else CODE_NOT_READY. */
    public static void getTokenAsync(int timeoutMs, String businessId, TokenCallback callback) {
        WORKER.execute(() -> {
            TokenResult result;
            synchronized (HTProtect.class) {
                if (productId == null) {
                    result = new TokenResult(CODE_NOT_READY, "");
                } else {
                    String role = roleInfo == null ? "" : String.join("|", roleInfo);
                    result = new TokenResult(CODE_OK, digest(businessId + "|" + role + "|" + deviceId + "|" + System.nanoTime()));
                }
            }
            callback.onResult(result);
        });
    }

    public static synchronized String[] roleInfo() {
        return roleInfo;
    }

    public static synchronized int[] touchEvent() {
        return touchEvent;
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
