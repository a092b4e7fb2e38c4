/*
 * Wraps an input stream so that bytes read from it come out decrypted. One key is built when the
 * class loads, from LicenseStatus.keyBytes and an algorithm name produced by ImportUtils.rot13.
 * openDecrypted makes a new cipher on each call, so streams share only the key and never any
 * cipher state.
 */
package com.dalmezo.convert.crypto;

import com.dalmezo.util.ImportUtils;
import com.dalmezo.convert.ColumnFinder;
import com.dalmezo.convert.report.LicenseStatus;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoStreams {
    private static SecretKey key;

    /**
     * Returns null instead of throwing when the cipher cannot be created or initialised, after
     * printing the stack trace, so callers must check for null before reading.
     */
    public static CipherInputStream openDecrypted(InputStream in) {
        byte[] iv = new byte[16];
        try {
            Cipher cipher = Cipher.getInstance(ColumnFinder.shiftCharacters("pt$^rqr^!zr$d!255:?8"));
            // Mode 2 is Cipher.DECRYPT_MODE, so the stream reverses data that was encrypted with
            // the same key and IV.
            cipher.init(2, key, new IvParameterSpec(iv));
            CipherInputStream cis = new CipherInputStream(in, cipher);
            return cis;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
            return null;
        }
        catch (InvalidKeyException e3) {
            e3.printStackTrace();
            return null;
        }
        catch (InvalidAlgorithmParameterException e4) {
            e4.printStackTrace();
            return null;
        }
    }

    static {
        key = new SecretKeySpec(LicenseStatus.keyBytes, ImportUtils.rot13("NRF"));
    }
}
