/*
 * A lazily created singleton that wraps a PBECrypt built from a fixed passphrase, used to encrypt
 * or decrypt single strings and the flagged values of a Snapshot. The Snapshot methods work in
 * place: each value marked encrypted whose content is a String is replaced by its Base64
 * ciphertext or by its decrypted text. Failures are logged. In the snapshot loop a failing value
 * is left as it was, while Encrypt and Decrypt return null.
 */
package motive.instrumentation.util;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.logging.Log;
import motive.utilities.PBECrypt;

public class InstrumentationCryptoServices {
	/**
	 * Synchronized so threads racing on the first call share one instance.
	 */
	public static synchronized InstrumentationCryptoServices getInstance() {
		if (instance == null)
		{
			instance    = new InstrumentationCryptoServices();
		}
		return instance;
	}

    /**
     * A failure to build the PBECrypt is logged and printed, not thrown, and pbecrypt is then left
     * unset.
     */
    protected InstrumentationCryptoServices() {
        try
        {
			String key = new String("PBE_PASSPHRASE_PLACEHOLDER");
			pbecrypt  = new PBECrypt(key.toCharArray());
        }
        catch(Exception ex)
        {
            log.debug("Got exception: " + ex, ex);
			ex.printStackTrace();
        }
    }

	public void BlueprintEncrypt(Snapshot blueprint)
	{
		doBlueprintCrypt(blueprint, true);
	}

	public void BlueprintDecrypt(Snapshot blueprint)
	{
		doBlueprintCrypt(blueprint, false);
	}

	private void doBlueprintCrypt(Snapshot blueprint, boolean encrypt)
	{
		Collection allValues = blueprint.getAllValues();
		Iterator valueIterator = allValues.iterator();
		while (valueIterator.hasNext()) {
			SnapshotValue snapshotValue = (SnapshotValue)valueIterator.next();
			// Only values flagged encrypted and holding a String are transformed. The flag is not
			// changed and nothing records whether the text is already ciphertext, so each call
			// transforms again, and encrypt and decrypt calls have to alternate.
			if (snapshotValue.isEncrypted()) {
				Object value = snapshotValue.getValue();
				if (value instanceof String) {
					try {
						if (encrypt) {
							snapshotValue.setValue(pbecrypt.encryptBase64Encode(value.toString()));
						}
						else {
							snapshotValue.setValue(pbecrypt.base64DecodeDecrypt(value.toString()));
						}
					}
					catch(Exception ex) {
						// A value that fails keeps its old content and the loop goes on to the
						// rest.
						log.debug("Got exception: " + ex, ex);
						ex.printStackTrace();
					}
				}
			}
		}
	}


	public String Encrypt(String text)
	{
		try
		{
			return pbecrypt.encryptBase64Encode(text);
		}
		catch(Exception ex)
		{
			// Any failure yields null rather than an exception, so callers have to check the
			// result.
			log.error("Exception encrypting text", ex);
		}
		return null;
	}

	public String Decrypt(String text)
	{
		try
		{
			return pbecrypt.base64DecodeDecrypt(text);
		}
		catch(Exception ex)
		{
			log.error("Exception decrypting text", ex);
		}
		return null;
	}

	private static InstrumentationCryptoServices instance  = null;
	private static Log log = Log.getLog(InstrumentationCryptoServices.class);
	private PBECrypt pbecrypt;
}
