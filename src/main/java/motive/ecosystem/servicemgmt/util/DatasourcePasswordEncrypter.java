package motive.ecosystem.servicemgmt.util;

/**
 * This class contains utility methods to encrypt and decrypt passwords stored in the connections properties file.
 * The passwords are encrypted using a leading identifier "{SMP_PBE}" to indicate that they were encrypted using this
 * class and mechanism (utility), so that we can tell that we need to treat a parameter value as an encrypted
 * password.
 */
public class DatasourcePasswordEncrypter extends PasswordEncrypterCore
{
    final static String ENCRYPTED_PASSWORD_PREFIX = "{SMP_PBE}";

    /**
     * Given a value, determines whether this class considers it to have been emcrypted.  This returns true if the
     * value has an encrypted password prefix associated with this class; otherwise, this returns false.
     * 
     * @param value A string to be examined for validity as an encrypted password.
     * @return true or false.
     */
    public boolean isPasswordEncrypted(String value)
    {
        if ((value == null) || value.isEmpty()) {
            return false;
        }
        
        return value.startsWith(ENCRYPTED_PASSWORD_PREFIX);
    }

    /**
     * Given a password string, returns an encrypted password string and includes a prefix to indicate that this
     * utility is the encryptor.
     * 
     * @param value A non-empty string value for a password.
     * @return A encryped string value in the format prefix{SMP_PBE} + encrypted password string, or the value passed
     *         in if encryption fails.
     */
    public String encryptPassword(String value)
    {
        String encryptedPassword = encrypt(value);
        if (encryptedPassword != null) {
            return ENCRYPTED_PASSWORD_PREFIX + encryptedPassword;
        }
        
        return value;
    }
    
    /**
     * Given an encrypted password string, returns a decrypted password string.
     * 
     * @param value An encrypted password whose prefix is "{SMP_PBE}".
     * @return The equivalent decrypted value or the value pass in originally if no prefix or decryption error.
     */
    public String decryptPassword(String value)
    {
        if (!isPasswordEncrypted(value)) {
            return value;
        }
        
        String decryptedPassword = decrypt(value.substring(ENCRYPTED_PASSWORD_PREFIX.length()));
        if (decryptedPassword != null) {
            return decryptedPassword;
        }
        
        return value;
    }
}
