package motive.ecosystem.servicemgmt.util;

import java.awt.HeadlessException;

import motive.logging.Log;

/**
 * The base class for implementing password encryption and decryption methods.
 *
 */
public class PasswordEncrypterCore
{
    private motive.utilities.PBECrypt pbecrypt;
    private static final Log log = Log.getLog(PasswordEncrypterCore.class);

    public PasswordEncrypterCore() throws HeadlessException
    {
        // Get a key.
        try {
            String key = new String("ENCRYPTION_KEY_PLACEHOLDER");
            pbecrypt = new motive.utilities.PBECrypt(key.toCharArray());    
        } catch (Exception ex) {
            log.warn("Got exception: "+ex,ex);
        }
    }

    /**
     * Given a string argument, returns the encrypted version.
     * 
     * @param value A non-empty String object.
     * @return A non-empty String object.
     */
    protected String encrypt(String value)
    {
        try {
            return pbecrypt.encryptBase64Encode(value);
        } catch (Exception ex) {
            log.warn("Got exception: "+ex,ex);
        }
        
        return null;
    }

    /**
     * Given an encrypted string argument, returns the decrypted version.
     * 
     * @param value A non-empty String object.
     * @return A non-empty String object.
     */
    public String decrypt(String value)
    {
        try {
            return pbecrypt.base64DecodeDecrypt(value);
        } catch (Exception ex) {
            log.warn("Got exception: "+ex,ex);
        }
        
        return null;
    }
}
