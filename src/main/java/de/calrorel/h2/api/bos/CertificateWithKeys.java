/*
 * Immutable holder for a certificate in PEM text, its private and public key strings, and a
 * reference string; all four are set once in the constructor and afterward are only read.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * Container class for Certificates
 * 
 *
 */
public class CertificateWithKeys implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after recompiling, as
	 * long as the value and the field layout stay the same.
	 */
	private static final long serialVersionUID = -540705717641350349L;

	private String pem;
	private String privateKey;
	private String publicKey;
	private String certificateReference;

	public CertificateWithKeys(String pem, String privateKey, String publicKey, String certificateReference) { 
		this.pem = pem;
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.certificateReference = certificateReference;
	}

	public String getPem() {
		return pem;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}
	
	public String getCertificateReference() {
		return certificateReference;
	}

}
