package com.dalmezo.convert.license;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.util.Base41Codec;
import com.dalmezo.util.HexEncoder;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;

public final class Encryptor {
    private static Key key;

    public static String encrypt(String s) {
        if (Encryptor.key == null) {
            Encryptor.key = CipherUtil.loadKey(true);
        }
        final String prefix = "\u0000\u0000";
        final String suffix = "\u0000\u0000";
        final int n = 60 - s.length();
        String padding = "";
        final Random random = new SecureRandom();
        final String[] padChars = {"\u0000", "\u0001", "\u0002", "\u0003", "\u0004", "\u0005", "\u0006", "\u0007", "\u0000"};
        // fill up to 60 characters with random control characters
        for (int i = 0; i < n; ++i) {
            padding = String.valueOf(padding) + padChars[(byte)random.nextInt(8)];
        }
        s = String.valueOf(prefix) + s + padding + suffix;
        byte[] b = null;
        try {
            final Cipher instance = Cipher.getInstance(CipherUtil.decode("EFN/RPO/AbCnqqvat"));
            instance.init(1, Encryptor.key);
            b = instance.doFinal(s.getBytes());
            HexEncoder.toHex(b);
        }
        catch (Exception ex) {
            System.out.println("Error on encryption" + ex);
            ex.printStackTrace();
            return null;
        }
        return Base41Codec.decodeToString(b);
    }
}
