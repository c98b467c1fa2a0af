/*
 * Reads and writes the app's private preferences file through the global application context,
 * committing each write synchronously. putSecret and getSecret add a sealed layer: AES-GCM with a
 * key generated once in the Android keystore under the alias "preferences". The stored form is the
 * Base64 IV, a colon, then the Base64 ciphertext. Any failure, including devices before API 23,
 * gives "" on both sides.
 */
package com.user.dogoingforgoods.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 偏好设置读写，使用应用的全局 Context
 */
public class PreferencesUtil {

    /**
     * The file is looked up on every call, so the application context must be set before first
     * use.
     */
    private static SharedPreferences sp() {
        return DoGoingForGoodsApplication.context.getSharedPreferences(
                ConstantUtil.SHAREDPREFERENCE_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", never null.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit blocks until the value is written to disk, unlike apply.
        sp().edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    /**
     * Keeps a secret (the password) sealed with an AES key that the Android keystore holds, so the
     * preferences file never holds it in plain text. Where it cannot be sealed, "" is kept.
     */
    public static void putSecret(String key, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // In encrypt mode with no parameters the cipher picks a fresh random IV, so sealing
            // the same value twice gives different text.
            cipher.init(Cipher.ENCRYPT_MODE, sealKey());
            // NO_WRAP Base64 never contains ':', so the colon splits the stored text into exactly
            // two parts.
            putString(key, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (Exception e) {
            putString(key, "");
        }
    }

    /**
     * A secret that putSecret kept; "" when none is kept or it cannot be opened.
     */
    public static String getSecret(String key) {
        // A missing key reads as "", which splits into one part and returns "" without touching
        // the keystore.
        String[] sealed = getString(key).split(":");
        if (sealed.length != 2) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag length matches the tag size the encrypting cipher produces by default.
            cipher.init(Cipher.DECRYPT_MODE, sealKey(),
                    new GCMParameterSpec(128, Base64.decode(sealed[0], Base64.NO_WRAP)));
            // doFinal checks the GCM tag, so altered text or a replaced key throws and gives "".
            return new String(cipher.doFinal(Base64.decode(sealed[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKey sealKey() throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new GeneralSecurityException("the keystore keeps AES keys from API 23 on");
        }
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded before use and takes no stream or password.
        store.load(null);
        // The key is created on first use and reused afterwards, so values sealed earlier stay
        // readable.
        if (!store.containsAlias("preferences")) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder("preferences",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            return generator.generateKey();
        }
        return (SecretKey) store.getKey("preferences", null);
    }
}
