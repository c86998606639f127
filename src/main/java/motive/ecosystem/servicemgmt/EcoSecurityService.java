package motive.ecosystem.servicemgmt;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IEcoService;

public interface EcoSecurityService extends IEcoService{


    /**
     * This method can be used to sign a jar file. It makes use of the 
     * SecurityCertInfo parameter which has the keystore data as well 
     * as the password etc...
     *
     * @param jarFile
     * @param securityCert
     * @throws IOException
     */
    public void signJarFile( File jarFile, SecurityCertInfo securityCert )
        throws IOException;

       
    /**
     * This method can be used to sign a jar file using the default credentials
     * 
     *
     * @param jarFile
     * @throws IOException
     * @throws ServiceInvocationException
     */
    public void signJarFile( final File jarFile ) 
        throws IOException, ServiceInvocationException;

    
    /**
     * This method can be used to sign a file using a certificate and a private 
     * key.
     *
     * @param file
     * @param key - will be used to sign the file
     * @throws IOException
     */
    public void signFile( File file, X509Certificate cert, PrivateKey key )
        throws IOException;
}
