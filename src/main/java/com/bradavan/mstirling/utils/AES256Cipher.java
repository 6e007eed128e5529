/*
 * Turns a string into Base64 ciphertext with AES. The one static method derives key and IV from
 * the shared constant, encrypts the UTF-8 bytes and encodes the result.
 */
package com.bradavan.mstirling.utils;

import android.util.Base64;

import com.bradavan.mstirling.common.Constants;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5Padding. The 32-byte key is the SHA-256 of Constants.AES_KEY, the IV its
 * first 16 bytes; the result is Base64 without line breaks.
 */
public class AES256Cipher {

    public static String AES_Encode(String str) throws NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, UnsupportedEncodingException, NoSuchAlgorithmException, BadPaddingException,
            InvalidKeyException {
        // The key comes from a constant, so every call uses the same key and IV, and equal inputs
        // give equal outputs.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(Constants.AES_KEY.getBytes("UTF-8"));
        byte[] iv = new byte[16];
        System.arraycopy(key, 0, iv, 0, iv.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The padding fills the input up to the next 16-byte boundary, so a 5-byte input gives 16
        // bytes (24 Base64 characters) and a 16-byte input gives 32.
        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
