/*
 * Builds the single AES/CBC decryption cipher that the web server shares, and keeps the set of
 * names listed in encoded_config.json under the web server root. refresh derives a key and IV from
 * a KeyConfig and then rereads that file. Callers fetch the cipher through getCipher and check
 * names through hasKey. The cipher is null when the key is empty or the offset is out of range, so
 * every user has to check for null.
 */
package com.pelnonor.sing.webserver.cipher;

import android.text.TextUtils;

import com.pelnonor.sing.utils.FileUtils;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.webserver.LocalWebsite;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CipherManager {
    private static final String TAG = "CipherManager";

    /**
     * Created lazily under the class lock in getInstance, so there is one manager per process.
     */
    private static CipherManager instance;

    /**
     * Initialised in DECRYPT_MODE, and null means no usable key. Every caller gets this same
     * object, and a Cipher is not thread-safe, so users must serialise their calls.
     */
    private Cipher cipher = null;

    /**
     * Maps each top-level name in encoded_config.json to its int value. Only the presence of a
     * name is read here, through hasKey.
     */
    private final Map<String, Integer> offsets = new HashMap<>();

    public static synchronized CipherManager getInstance() {
        if (instance == null) {
            instance = new CipherManager();
        }

        return instance;
    }

    /**
     * The cipher is rebuilt first and the name table second. A null or invalid config still
     * reloads the table while leaving the cipher null.
     */
    public void refresh(KeyConfig keyConfig) {
        initFromConfig(keyConfig);
        loadEncodedConfig();
    }

    private boolean isOffsetInRange(int offset) {
        // Limiting the offset to 0–31 keeps both 16-character slices inside the 64-character
        // combined digest string. With offset 31, the IV slice ends at index 63.
        return offset >= 0 & offset < 32;
    }

    public boolean isValidOffset(int offset) {
        return isOffsetInRange(offset);
    }

    private void initFromConfig(KeyConfig config) {
        boolean available = config != null && !TextUtils.isEmpty(config.getKey());

        if (!available) {
            LogUtils.log(TAG, "can not find valid key");
            cipher = null;
            return;
        }

        boolean offsetInRange = isOffsetInRange(config.getOffset());

        if (!offsetInRange) {
            LogUtils.log(TAG, "can not match em");
            cipher = null;
            return;
        }

        String key = config.getKey();
        int offset = config.getOffset();
        // Key and IV are two consecutive 16-char slices of the concatenated MD5 hex digests, starting at the offset
        String combineStr = md5Hex(key + "-SALT_PLACEHOLDER") + md5Hex("SALT_PLACEHOLDER" + "-" + key);
        // The two MD5 hex strings are 32 characters each, 64 in total. For offset 5, the key is
        // characters 5–20 and the IV is characters 21–36. Both are lowercased because toHex emits
        // uppercase digits.
        String keyStr = combineStr.substring(offset, offset + 16).toLowerCase();
        String ivStr = combineStr.substring(offset + 16, offset + 32).toLowerCase();

        initCipher(keyStr, ivStr);
    }

    private String md5Hex(String data) {
        // Both callers add a fixed string to the key, so the input here is never empty.
        if (TextUtils.isEmpty(data)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md.digest(data.getBytes(StandardCharsets.UTF_8));

            return toHex(md5Bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
    
    private void initCipher(String key, String iv) {
        try {
            // Sixteen ASCII hex characters give 16 bytes, which is an AES-128 key and the 16-byte
            // IV that CBC requires.
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    private String toHex(byte[] data) {
        if (data == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(2 * data.length);

        for (byte aByte : data) {
            // The "& 0xff" makes the signed byte 0–255, so -1 prints as FF, and %02X pads each
            // byte to two uppercase digits.
            stringBuilder.append(String.format("%02X", aByte & 0xff));
        }

        return stringBuilder.toString();
    }

    private void loadEncodedConfig() {
        // The table is cleared first, so a missing, empty or unparsable file leaves it empty.
        offsets.clear();
        String savePath = LocalWebsite.getWebServerRoot() + "/encoded_config.json";
        String json = FileUtils.readFile(savePath);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONObject jsonObject = JSONObjectUtil.safeBuildJSONObject(json);
        if (jsonObject == null) {
            return;
        }

        // Values are collected in a temporary map and then added to offsets together.
        Map<String, Integer> temp = new HashMap<>();

        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String name = it.next();
            temp.put(name, JSONObjectUtil.safeReadInt(jsonObject, name));
        }

        offsets.putAll(temp);
    }

    public boolean hasKey(String nameWithoutPrefix) {
        return offsets.containsKey(nameWithoutPrefix);
    }

    public Cipher getCipher() {
        return cipher;
    }
}
