/*
 * Checks a purchase's signed data against a base64 RSA public key. verifyPurchase rejects empty
 * inputs, decodePublicKey turns the key into a PublicKey, and verifySignature checks a SHA1withRSA
 * signature over the data's bytes.
 */
package com.belvirex.slotmachines.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier
{
	/**
	 * Expects base64 text of an X.509-encoded RSA key. A bad key spec becomes an IOException,
	 * while a missing RSA provider is rethrown unchecked.
	 */
	public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException
	{
		try
		{
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e)
		{
			throw new IOException("Invalid key specification: " + e);
		}
	}

	public static boolean verifySignature(PublicKey publicKey, String signedData, String signature)
	{
		byte[] signatureBytes;
		try
		{
			// A signature that is not valid base64 counts as a failed check rather than an error.
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}

		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// getBytes encodes the data with the platform default charset.
			sig.update(signedData.getBytes());
			if (!sig.verify(signatureBytes))
			{
				return false;
			}
			return true;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeyException e)
		{
		}
		catch (SignatureException e)
		{
		}

		// Invalid-key and signature errors fall through to false.
		return false;
	}

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException
	{
		// An empty key, empty data or empty signature is rejected before any decoding is
		// attempted.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
		{
			return false;
		}

		PublicKey key = decodePublicKey(base64PublicKey);
		return verifySignature(key, signedData, signature);
	}
}
