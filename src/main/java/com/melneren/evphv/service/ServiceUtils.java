package com.melneren.evphv.service;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServiceUtils {
	/** 暗号化制御文字 */
	private final static String PKI_NO_PADDING = "AES/ECB/NoPadding";
	private final static String PKI_PADDING = "AES/ECB/PKCS5Padding";

	/**
	 * 復号 <br/>
	 * 
	 * <p>
	 * AES/ECB/NoPaddingにより、データを復号します。 <br/>
	 * 
	 * @param payLoad
	 *            暗号ペイロード
	 * @param payLoadOffset
	 *            ペイロードオフセット
	 * @param payLoadLength
	 *            ペイロード長
	 * @param token
	 *            暗号に使用するトークン
	 * @return デコードされた平文
	 */
	public static byte[] decrypt(byte[] payLoad, int payLoadOffset,
			int payLoadLength, byte[] token) {
		return decrypt(payLoad, payLoadOffset, payLoadLength, token,
				PKI_NO_PADDING);
	}

	/**
	 * 復号 <br/>
	 * 
	 * <p>
	 * 指定の暗号制御コードにより、データを復号します。 <br/>
	 * 
	 * @param payLoad
	 *            暗号ペイロード
	 * @param payLoadOffset
	 *            ペイロードオフセット
	 * @param payLoadLength
	 *            ペイロード長
	 * @param token
	 *            暗号に使用するトークン
	 * @param crypSpec
	 *            暗号制御コード
	 * @return デコードされた平文
	 */
	private static byte[] decrypt(byte[] payLoad, int payLoadOffset,
			int payLoadLength, byte[] token, String crypSpec) {
		byte[] normData = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(token, 0, 16, "AES"); // 暗号化アルゴリズム
			Cipher cipher = Cipher.getInstance(crypSpec); // 暗号制御指定
			cipher.init(Cipher.DECRYPT_MODE, skeySpec); // (解読モード)
			normData = cipher.doFinal(payLoad, payLoadOffset, payLoadLength);
		} catch (Exception e) {
			Log.e("CarViewer", "decript failed. " + e.getLocalizedMessage());
		}
		return normData;
	}

	/**
	 * 復号(パディング無し) <br/>
	 * 
	 * <p>
	 * AES/ECB/NoPaddingにより、データ全体を復号します。 <br/>
	 * 
	 * @param payLoad
	 *            暗号ペイロード
	 * @param token
	 *            暗号に使用するトークン
	 * @return デコードされた平文（payLoadがnullの場合はnull）
	 */
	public static byte[] decrypt(byte[] payLoad, byte[] token) {
		if (payLoad == null) {
			return null;
		}
		return decrypt(payLoad, 0, payLoad.length, token, PKI_NO_PADDING);
	}

	/**
	 * 復号(パディング) <br/>
	 * 
	 * <p>
	 * AES/ECB/PKCS5Paddingにより、データ全体を復号します。 <br/>
	 * 
	 * @param payLoad
	 *            暗号ペイロード
	 * @param token
	 *            暗号に使用するトークン
	 * @return デコードされた平文（payLoadがnullの場合はnull）
	 */
	public static byte[] decryptPad(byte[] payLoad, byte[] token) {
		if (payLoad == null) {
			return null;
		}
		return decrypt(payLoad, 0, payLoad.length, token, PKI_PADDING);
	}

	/**
	 * 暗号化(パディング無し) <br/>
	 * 
	 * <p>
	 * AES/ECB/NoPaddingにより暗号化を行います。 <br/>
	 * 
	 * @param payLoad
	 *            ペイロード
	 * @param token
	 *            暗号に使用するトークン
	 * @return 暗号文
	 */
	public static byte[] encrypt(byte[] payLoad, byte[] token) {
		return encrypt(payLoad, token, PKI_NO_PADDING);
	}

	/**
	 * 暗号化(パディング) <br/>
	 * 
	 * <p>
	 * AES/ECB/PKCS5Paddingにより暗号化を行います。 <br/>
	 * 
	 * @param payLoad
	 *            ペイロード
	 * @param token
	 *            暗号に使用するトークン
	 * @return 暗号文
	 */
	public static byte[] encryptPad(byte[] payLoad, byte[] token) {
		return encrypt(payLoad, token, PKI_PADDING);
	}

	/**
	 * 暗号化 <br/>
	 * 
	 * <p>
	 * 指定の暗号制御コードにより暗号化を行います。 <br/>
	 * 
	 * @param payLoad
	 *            ペイロード
	 * @param token
	 *            暗号に使用するトークン
	 * @param crypSpec
	 *            暗号制御コード
	 * @return 暗号文
	 */
	private static byte[] encrypt(byte[] payLoad, byte[] token, String crypSpec) {
		byte[] encData = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(token, 0, 16, "AES"); // 暗号化アルゴリズム
			Cipher cipher = Cipher.getInstance(crypSpec); // 暗号制御指定
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec); // (暗号化モード)
			encData = cipher.doFinal(payLoad);
			Log.d("CarViewer", "encript succeed.");
		} catch (Exception e) {
			Log.d("CarViewer", "encript failed. " + e.getLocalizedMessage());
		}
		return encData;
	}

	/**
	 * CRC計算処理<br/>
	 * 
	 * <p>
	 * CRCコードを計算します。
	 * 
	 * @param data
	 *            計算データのバイト列
	 * @param offset
	 *            データoffset
	 * @param len
	 *            データ長
	 * @return 計算結果（2byte）
	 */
	public static short calcCrcValue(byte[] data, int offset, int len) {

		int crc = 0x0000;
		int crc_poly = 0x1021;
		int crc_tmp;

		int endIndex = offset + len;
		for (int index = offset; index < endIndex; index++) {
			for (int i = 0; i < Byte.SIZE; i++) {
				boolean msb = 1 == ((data[index] >> 7 - i) & 0x01);
				boolean c15 = 1 == ((crc >> 15) & 0x01);

				if (msb ^ c15) {
					crc_tmp = 0x01;
				} else {
					crc_tmp = 0x00;
				}
				crc <<= 1;

				if (crc_tmp != 0) {
					crc ^= crc_poly;
				}
			}
		}
		crc ^= 0x00;
		return (short) crc;
	}
}
