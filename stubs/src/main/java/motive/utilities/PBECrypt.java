/* Stand-in for the maker's motive.utilities.PBECrypt (not available); written from its callers in this repository.
   Password-based encryption (PBEWithMD5AndDES, as in the repo's own servicemgmt.util.PBECrypt) with
   a key per instance; text comes out as Base64. */
package motive.utilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class PBECrypt {

    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final byte[] SALT = new byte[8];
    private static final int ITERATIONS = 100;

    private final SecretKey key;

    public PBECrypt(char[] password) {
        try {
            key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Cannot make the encryption key", e);
        }
    }

    private Cipher cipher(int mode) {
        try {
            Cipher c = Cipher.getInstance(ALGORITHM);
            c.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS));
            return c;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Cannot set up " + ALGORITHM, e);
        }
    }

    public String encryptBase64Encode(String text) throws BadPaddingException, IllegalBlockSizeException {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(bytes), StandardCharsets.US_ASCII);
    }

    /** Throws BadPaddingException when the text was encrypted with another key. */
    public String base64DecodeDecrypt(String text) throws BadPaddingException, IllegalBlockSizeException {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(text));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Encrypts what is written to out; the returned stream must be closed to write the last block. */
    public OutputStream encrypt(OutputStream out) {
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
    }

    public InputStream decrypt(InputStream in) {
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
    }
}
