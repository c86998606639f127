/*
 * Registers keystore files as stored certificate records and signs files with them. addKeystore
 * checks the alias, path and password, reads the whole keystore file into memory, builds a
 * SecurityCertInfo, rejects an alias already stored for the same location, and saves the record
 * through the persistence service a subclass supplies. signFile takes such a record and signs a
 * target file through the security service looked up for DOMAIN. Archive names are passed to the
 * service with the record itself; other files are signed with a certificate and private key loaded
 * from the keystore bytes held in the record.
 */
package motive.ecosystem.servicemgmt.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.EcoSecurityService;
import motive.ecosystem.servicemgmt.SecurityCertInfo;

public abstract class SecurityCertificateCore {

	/**
	 * Domain name passed to EcoServicesManager when signFile looks up the security service; its
	 * text is the same as IEcoService.DOMAIN_ECOSYSTEM.
	 */
	public static final String DOMAIN = "domain.ecosystem";
	
	/**
	 * addKeystore throws this with the name of the blank parameter as its key. It also throws it
	 * with the key "duplicate" when the alias already exists at the same location, so callers must
	 * read getKey to tell the cases apart. It is a non-static inner class, so it is created from
	 * an instance of the enclosing class.
	 */
	class EmptyParameterException extends Exception {
		private String _key;
		public EmptyParameterException(String key) {
			_key = key;
		}

		public String getKey() {
			return _key;
		}
	}

	/**
	 * Sizes the buffer from file.length() cast to int and fills it with one read call. The
	 * returned array is what addKeystore stores as the keystore data.
	 */
	private byte[] readKeydata(File file) throws FileNotFoundException, IOException {
		// read a keystore(file) into memory
		// perhaps should not do a raw read, instead should store the
		// local path and read the file when a store needs to be opened 
		byte[] data = new byte[(int) file.length()];
		FileInputStream stream = new FileInputStream(file);
		stream.read(data);
		stream.close();
		return data;
	}
	
	protected SecurityCertInfo addKeystore(
			String alias, String path, String password
	) throws EmptyParameterException, FileNotFoundException, IOException, ServiceInvocationException {
		// validate input
		if (alias == null || alias.trim().length() == 0)
			throw new EmptyParameterException("alias");
		// Each parameter is rejected when null or only whitespace, checked in the order alias,
		// path, password, so the first blank one names the exception key.
		if (path == null || path.trim().length() == 0)
			throw new EmptyParameterException("path");
		if (password == null || password.trim().length() == 0)
			throw new EmptyParameterException("password");
		
		// read keystore
		path = path.trim();
		File file = new File(path);
		// The absolute form is used only to test existence and read the bytes.
		file = file.getAbsoluteFile();
		
		if (!file.exists())
			throw new FileNotFoundException(path);
		
		byte[] keystoreData = readKeydata(file);

		// create a security info 
		SecurityCertInfo sInfo = new SecurityCertInfo();
		// Name and alias both receive the trimmed alias, so " main " is stored as "main" in both
		// fields.
		sInfo.setName(alias.trim());
		sInfo.setAlias(alias.trim());
		// The stored location is the trimmed path as given, not its absolute form, so a relative
		// path keys/a.jks is stored as keys/a.jks.
		sInfo.setKeystoreLocation(path);
		// The password is trimmed before storing, so " secret " is kept as "secret".
		sInfo.setPassword(password.trim());
		sInfo.setKeystoreData(keystoreData);
		
		// on creation, we must be fairly restrictive on duplications
		Collection prevCerts = getPersistenceService().findAll(SecurityCertInfo.class, null);
		Iterator prevIterator = prevCerts.iterator();
		// The comparison uses case-sensitive equals on both fields. It runs after the file has
		// been read but before save, so a duplicate leaves nothing stored.
		while (prevIterator.hasNext()) {
			SecurityCertInfo existing = (SecurityCertInfo) prevIterator.next();
			// do not tolerate duplicate alias in the same keystore location
			if (existing.getAlias().equals(sInfo.getAlias()) &&
				existing.getKeystoreLocation().equals(sInfo.getKeystoreLocation()))
				throw new EmptyParameterException("duplicate");
		}

		// save the object
		getPersistenceService().save(sInfo);
	
		// Returns the same object that was handed to save.
		return sInfo;
	}
	
	protected void signFile(SecurityCertInfo sInfo, String path) throws IOException {
		// get security service
		EcoSecurityService es = EcoServicesManager.getInstance().getSecurityService(DOMAIN);

		// sign file
		sInfo.getKeystoreLocation(); 
		
		// The suffix test is case-sensitive: "app.JAR" falls through to the branch that signs with
		// a certificate and key.
		if (path.endsWith(".dar") || path.endsWith(".jar")) {
			es.signJarFile(new File(path), sInfo);
		}
		else {
			KeyStoreUtil ksUtil = new KeyStoreUtil();
			// The keystore is loaded from the bytes captured by addKeystore, not from the stored
			// file location.
			ksUtil.Init(new ByteArrayInputStream(sInfo.getKeystoreData()), sInfo);
			X509Certificate ksCert = ksUtil.getKeyStoreCertificate();
			PrivateKey ksKey = ksUtil.getKeyStorePrivateKey();
			es.signFile(new File(path), ksCert, ksKey);
		}	
	}
	
	/**
	 * addKeystore calls this twice, once to list every stored SecurityCertInfo and once to save
	 * the new record.
	 */
	protected abstract EcoPersistenceService getPersistenceService();
}
