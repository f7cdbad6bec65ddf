/*
 * Encrypts and decrypts short strings with AES-GCM under a key kept in the Android keystore. Both
 * directions fetch the key through key(), which creates the key when it is absent. Both share one
 * format: unwrapped Base64 of the IV followed by the ciphertext and its tag. decrypt turns every
 * failure into null, while encrypt hands failures to the caller through sneakyThrow.
 */
package io.github.galtetor.npmmobile.data;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.Charsets;

/** Encrypts the stored secrets with an AES key kept under the alias "npm_mobile_secrets". */
public final class Crypto {
    public final String alias;

    public Crypto() {
        // This string is also the keystore alias. Changing it points key() at a different key, and
        // previously encrypted values will then fail to decrypt.
        this.alias = "npm_mobile_secrets";
    }

    // Input is Base64 of a 12-byte IV followed by the AES-GCM ciphertext; returns null on any failure.
    public String decrypt(String encoded) {
        // This sits before the try, so null input throws NullPointerException instead of returning
        // null.
        encoded.getClass();
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV, and 128 is the tag length in bits. Input shorter than
            // 12 bytes, or a wrong tag, throws and ends in null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, 12));
            // GCM checks the tag in doFinal. Changed data or a different key therefore throws
            // here. For example, 31 bytes of input leave 19 bytes after the IV: 3 plaintext bytes
            // and a 16-byte tag.
            byte[] plain = cipher.doFinal(data, 12, data.length - 12);
            return new String(plain, Charsets.UTF_8);
        } catch (Throwable e) {
            // Keystore errors from key() also end here as null.
            return null;
        }
    }

    // Output is Base64 of the generated IV followed by the AES-GCM ciphertext.
    public String encrypt(String plainText) {
        try {
            plainText.getClass();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher generates a fresh one on each call. That is why it is
            // read back and stored ahead of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // decrypt reads exactly 12 bytes as the IV, so a round trip relies on getIV returning
            // 12 bytes.
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plainText.getBytes(Charsets.UTF_8));
            // copyOf pads the IV with zeros up to the full length, and arraycopy then overwrites
            // that tail. For "abc", 12 IV bytes plus 19 bytes of ciphertext and tag make 31 bytes,
            // which is 44 Base64 characters.
            byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
            return Base64.encodeToString(combined, Base64.NO_WRAP);
        } catch (Throwable e) {
            // Rethrows checked exceptions unchanged without declaring them, so callers can get
            // keystore or cipher exceptions that the signature does not list.
            throw sneakyThrow(e);
        }
    }

    // Loads the AES key stored under this alias in the Android keystore, creating it on first use.
    public SecretKey key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore has to be loaded, here with no parameters, before its entries can
        // be read.
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(alias, null);
        // A missing entry, or an entry that is not a secret key, leads to a new key. Data
        // encrypted under any earlier key then decrypts to null.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key serves both encrypt and decrypt. The block mode, padding and 256-bit size have to
        // match the "AES/GCM/NoPadding" transformation used above.
        keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").setKeySize(256).build());
        // The keystore generator also stores the new key under alias, so the next key() call finds
        // it.
        return keyGenerator.generateKey();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
