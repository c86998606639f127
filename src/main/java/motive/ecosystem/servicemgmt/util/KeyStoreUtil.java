/*
 * Loads a JKS keystore with the password and alias from a SecurityCertInfo and keeps that alias's
 * certificate and private key. The getters return null until an Init call succeeds or when the
 * alias is absent.
 */
package motive.ecosystem.servicemgmt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import motive.ecosystem.servicemgmt.SecurityCertInfo;

public class KeyStoreUtil {
	private X509Certificate cert ;
	private PrivateKey key ;
	public void Init(InputStream is, SecurityCertInfo certInfo) throws IOException {
		String storePass = certInfo.getDecryptedPassword() ;
		String alias =  certInfo.getAlias() ;
		try {
			KeyStore ks = KeyStore.getInstance("JKS") ;
			ks.load(is, storePass.toCharArray()) ;
			cert = (X509Certificate) ks.getCertificate(alias) ;
			// The store password is also used as the key password, so a key with a different
			// password fails here and surfaces as a RuntimeException.
			key = (PrivateKey) ks.getKey(alias,storePass.toCharArray()) ;
		} catch (Exception e) {
			e.printStackTrace() ;
			throw new RuntimeException("Error getting key/certificate from keystore",e) ;
		} 
	}
	public void Init(File keyStoreFile, SecurityCertInfo certInfo) throws IOException {
		FileInputStream fis = new FileInputStream(keyStoreFile) ;
		try {
			Init(fis, certInfo) ;
		} finally {
			fis.close() ;
		}
	}
	public X509Certificate getKeyStoreCertificate() {
		return cert ;
	}
	public PrivateKey getKeyStorePrivateKey() {
		return key ;
	}
}
