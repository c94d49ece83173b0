package app.weather.support;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import codec.Base64Encoder;

/**
 * 对url进行转换处理的工具类
 */
public class HmacSha1Signer {

	/**
	 * 以HmacSHA1签名并进行Base64编码
	 * 
	 * @return java.lang.String
	 */
	public static String hmacSha1(String value, String key)
			throws InvalidKeyException, NoSuchAlgorithmException {
		String type = "HmacSHA1";

		// Create an hmac_sha1 key from the raw key bytes
		byte[] keyBytes = key.getBytes();
		// Key and value bytes both use the platform default charset. Non-ASCII text signs
		// differently where that default differs.
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, type);

		//Create an HMAC object and initialize it with the signing key
		Mac mac = Mac.getInstance(type);
		mac.init(signingKey);

		// Compute the hmac on input data bytes, byte array
		byte[] rawHmac = mac.doFinal(value.getBytes());

		// trim removes surrounding whitespace from the encoded signature before it is returned.
		String result = new String(Base64Encoder.encode(rawHmac)).trim();
		
		return result;
	}
}
