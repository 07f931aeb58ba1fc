/*
 * Produces an encrypted device identifier. getEncryptString formats today's date as yyyyMMdd and
 * uses that 8-character string as a DES key to encrypt the OpenUDID. It returns the Base64 result,
 * or null after showing a toast when encryption fails. encrypt runs DES in CBC mode with PKCS5
 * padding and the fixed iv array.
 */
package com.aldelin.volunteer.hexi.util;

import com.aldelin.mobilelibrary.util.Base64;
import com.aldelin.volunteer.hexi.App;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.openudid.OpenUDID_manager;

public class Utils {

	private static final String DES = "DES";
	private static final String TQ_MOBILE = "changeme";
	private static byte[] iv = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	public static String encrypt(String encryptData) throws Exception {
		return encrypt(encryptData, TQ_MOBILE);
	}

	/**
	 * 使用指定的key加密encryptData
	 *
	 * @param encryptData 要加密的数据
	 * @param encryptKey  加密的key
	 */
	public static String encrypt(String encryptData, String encryptKey) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// DES uses 8 key bytes, and getBytes uses the platform charset. The date key from
		// getEncryptString is exactly 8 ASCII digits.
		SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), DES);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		// The ciphertext is the input padded up to the next multiple of 8 bytes; a 16-byte input,
		// for example, gives 24 bytes before Base64.
		byte[] encryptedData = cipher.doFinal(encryptData.getBytes());
		return Base64.encodeBytes(encryptedData);
	}

	public static String getEncryptString() {
		//拿到当前日期
		String date = DATE_FORMAT.format(new Date());
		String headDeviceNumber = null;
		try {
			//将日期作为key，加密设备号OpenUDID
			headDeviceNumber = encrypt(OpenUDID_manager.getOpenUDID(), date);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toast(App.getApplication(), "信息加密出错");
		}
		return headDeviceNumber;
	}
}
