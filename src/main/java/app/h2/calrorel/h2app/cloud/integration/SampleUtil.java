package app.h2.calrorel.h2app.cloud.integration;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.List;

/**
 * Key store helpers for the MQTT client certificate.
 */
public class SampleUtil {

	/**
	 * The app has no configuration file, so there is no entry; a null key algorithm means RSA.
	 */
	public static String getConfig(String name) {
		return null;
	}

	/**
	 * A new in-memory key store holding the key and its certificate chain under a random password,
	 * or null when it can't be built.
	 */
	public static KeyStorePasswordPair getKeyStorePasswordPair(List<Certificate> certificates, PrivateKey privateKey) {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			String keyPassword = new BigInteger(128, new SecureRandom()).toString(32);
			keyStore.setKeyEntry("alias", privateKey, keyPassword.toCharArray(), certificates.toArray(new Certificate[certificates.size()]));
			return new KeyStorePasswordPair(keyStore, keyPassword);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static class KeyStorePasswordPair {
		public KeyStore keyStore;
		public String keyPassword;

		public KeyStorePasswordPair(KeyStore keyStore, String keyPassword) {
			this.keyStore = keyStore;
			this.keyPassword = keyPassword;
		}
	}
}
