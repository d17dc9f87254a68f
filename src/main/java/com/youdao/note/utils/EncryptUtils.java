/*
 * Groups the byte-level helpers: MD5 digests as lowercase hex, hex encoding and decoding, RSA
 * encryption under a caller's public key, AES encryption of local strings under a fixed key
 * derived from a seed, and Base64 helpers. Text always goes to and from bytes as UTF-8. The digest
 * and cipher methods catch every exception, log it through L and return null.
 */
package com.youdao.note.utils;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 摘要、编码与加解密
 */
public class EncryptUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Lookup table used by hexEncode; its lowercase digits are what make md5Digest output
     * lowercase.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** 本地保存信息用的 AES 密钥种子 */
    private static final String LOCAL_INFO_SEED = "com.youdao.note/local-info";

    /**
     * Returns the 32-character lowercase hex form of the 16-byte MD5 of the text; a null text
     * throws inside the try, so it also yields null.
     */
    public static String md5Digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return new String(hexEncode(md.digest(text.getBytes(UTF8))), UTF8);
        } catch (Exception e) {
            L.e(EncryptUtils.class, "md5 failed", e);
            return null;
        }
    }

    public static byte[] hexEncode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Each byte becomes two characters, high nibble first, so 0x3c gives "3c". The mask after
        // the shift drops the sign bits a negative byte carries, so 0xff yields "ff".
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = (byte) HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = (byte) HEX[data[i] & 0xf];
        }
        return out;
    }

    public static byte[] hexDecode(byte[] hex) {
        if (hex == null) {
            return null;
        }
        // The output is half the input length, rounded down, so an odd trailing character is
        // ignored.
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper- and lowercase digits, so "3C" and "3c" both decode to
            // 0x3c.
            int hi = Character.digit(hex[2 * i], 16);
            int lo = Character.digit(hex[2 * i + 1], 16);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * 用 X.509 编码的 RSA 公钥加密（PKCS#1 填充），失败返回 null
     */
    public static byte[] rsaEncrypt(byte[] data, byte[] publicKey) {
        try {
            // The key must be an X.509 SubjectPublicKeyInfo encoding. With PKCS#1 padding the data
            // may be at most 11 bytes shorter than the modulus, for example 245 bytes for a
            // 2048-bit key. Any parse, init or size error ends in the catch.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            L.e(EncryptUtils.class, "rsa encrypt failed", e);
            return null;
        }
    }

    /**
     * The key is the 16-byte MD5 of the seed, so it is a 128-bit AES key that is identical on
     * every call; aesDecryptInfo can read aesEncryptInfo output only because both derive it here.
     */
    private static SecretKeySpec localInfoKey() throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(LOCAL_INFO_SEED.getBytes(UTF8));
        return new SecretKeySpec(key, "AES");
    }

    public static String aesEncryptInfo(String info) {
        if (info == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, localInfoKey());
            // NO_WRAP keeps the Base64 result on a single line with no newline characters.
            return Base64.encodeToString(cipher.doFinal(info.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e(EncryptUtils.class, "aes encrypt failed", e);
            return null;
        }
    }

    public static String aesDecryptInfo(String info) {
        if (info == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, localInfoKey());
            // The input is trimmed before decoding, so surrounding whitespace or a trailing
            // newline does not break it; invalid Base64 or ciphertext ends in the catch and gives
            // null.
            return new String(cipher.doFinal(Base64.decode(info.trim(), Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            L.e(EncryptUtils.class, "aes decrypt failed", e);
            return null;
        }
    }

    public static String decodeWithBase64(String text) {
        if (text == null) {
            return null;
        }
        // There is no catch here, so malformed Base64 throws IllegalArgumentException to the
        // caller.
        return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
    }

    /**
     * 每个参数先转为 Base64 再填入 format，便于放入 js 字符串
     */
    public static String formatAndEncodeWithBase64(String format, Object... args) {
        // Each argument becomes text through String.valueOf, so a null argument is encoded as the
        // word "null". Every placeholder receives a Base64 string, which contains no quotes or
        // backslashes to escape inside a script string.
        Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            encoded[i] = Base64.encodeToString(String.valueOf(args[i]).getBytes(UTF8),
                    Base64.NO_WRAP);
        }
        return String.format(format, encoded);
    }
}
