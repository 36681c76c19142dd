package app.h2.calrorel.h2app.cloud.integration;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Reads a private key from PEM text (PKCS#8 "PRIVATE KEY" or PKCS#1 "RSA PRIVATE KEY"), or from
 * bare Base64 of a PKCS#8 key.
 */
public class PrivateKeyReader {

	/**
	 * DER header of a PKCS#8 structure holding an RSA key, without its two length fields.
	 */
	private static final byte[] RSA_ALGORITHM = {0x02, 0x01, 0x00, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
			(byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

	public static PrivateKey getPrivateKey(InputStream stream, String algorithm) throws IOException, GeneralSecurityException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		StringBuilder base64 = new StringBuilder();
		boolean pkcs1 = false;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("-----")) {
				pkcs1 |= line.contains("RSA PRIVATE KEY");
			} else {
				base64.append(line.trim());
			}
		}
		byte[] der = Base64.decode(base64.toString(), Base64.DEFAULT);
		if (pkcs1) {
			der = toPkcs8(der);
		}
		return KeyFactory.getInstance(algorithm == null ? "RSA" : algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	/**
	 * Wraps a PKCS#1 RSA key as SEQUENCE { version, rsaEncryption, OCTET STRING { key } }.
	 */
	private static byte[] toPkcs8(byte[] pkcs1) throws IOException {
		ByteArrayOutputStream octets = new ByteArrayOutputStream();
		octets.write(0x04);
		writeLength(octets, pkcs1.length);
		octets.write(pkcs1);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		result.write(0x30);
		writeLength(result, RSA_ALGORITHM.length + octets.size());
		result.write(RSA_ALGORITHM);
		result.write(octets.toByteArray());
		return result.toByteArray();
	}

	private static void writeLength(ByteArrayOutputStream out, int length) {
		if (length < 0x80) {
			out.write(length);
		} else if (length < 0x100) {
			out.write(0x81);
			out.write(length);
		} else if (length < 0x10000) {
			out.write(0x82);
			out.write(length >> 8);
			out.write(length);
		} else {
			out.write(0x83);
			out.write(length >> 16);
			out.write(length >> 8);
			out.write(length);
		}
	}
}
