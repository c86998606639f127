package motive.ecosystem.servicemgmt.util;

import java.awt.HeadlessException;

import motive.logging.Log;
import motive.utilities.LogUtilities;

/**
 * A command line class that encrypts a password value and outputs the encrypted password to standard output. 
 *
 */
public class PasswordEncrypterCLI extends DatasourcePasswordEncrypter
{
    private static final Log log = Log.getLog(PasswordEncrypterCLI.class);
    
    public PasswordEncrypterCLI() throws HeadlessException {
        super();
    }
    
    /**
     * A command line utility that will return an encrypted password in standard output.
     * @param args A string value to be encrypted to stdout.  If no plain text is provided, an empty password is
     *         encrypted.
     */
    public static void main(String[] args) {
        LogUtilities.initialize();

        if (args.length < 1) {
            PasswordEncrypterCLI ld=new PasswordEncrypterCLI();
            String encrypted = ld.encryptPassword("");
            System.out.println(encrypted);
        } else {
            PasswordEncrypterCLI ld=new PasswordEncrypterCLI();
            String encrypted = ld.encryptPassword(args[0]);
            System.out.println(encrypted);
        }
         
        System.exit(0);
    }
}
