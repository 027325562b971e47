/*
 * Supplies the parts of a two-layer encryption: getRandomString makes an alphanumeric key,
 * aesEncrypt encrypts text under that key, and encrypt RSA-encrypts text with the embedded X.509
 * public key. Every result is Base64 text. Callers must combine the steps themselves, typically by
 * encrypting content with a fresh random key and then encrypting that key with encrypt.
 */
package com.bralatia.lianlian.iqiyi;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录信息加密：随机密钥AES加密内容，登录服务器公钥RSA加密密钥
 */
public class EncryptUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqkN6EpkCLstr9tTdTw3N+IBwhQ+trIOjaw9UH9jpp7yWYL9pRkqUBPpMEAohAWZNqF1tp8wJZ9Bph//WPwTu3Ky9I32ZQ/aFXR4lkjge9OkicdgkvUFFijirYSWkUgBBSNYyn+NDohx4DuiHAmqqEar+v6EVoau95ZUz2VLnhqQIDAQAB";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each character comes from 62 ASCII symbols, so a length of 16 gives exactly 16 key bytes
     * once UTF-8 encoded, a valid AES-128 key.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String aesEncrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The UTF-8 key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // Base64.DEFAULT inserts line breaks and a trailing newline, unlike the NO_WRAP output of
        // encrypt.
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public static String encrypt(String content) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding limits the content to the key size in bytes minus 11; longer input makes
        // doFinal throw.
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
