/*
 * Wraps a pair of DES ciphers built from one key and moves data as lowercase hex text. The key is
 * the first eight bytes of the key string's default-charset bytes, zero-filled when shorter.
 * encrypt(String) encodes with the platform charset, enciphers and hex-encodes; decrypt(String,
 * charset) reverses hex and cipher, decoding with the named charset. Cipher.getInstance("DES")
 * takes the provider's default mode and padding.
 */
package com.jallezo;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyDes {
	private static String	strDefaultKey = "YOUR_DES_KEY";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public MyDes(String strKey) throws Exception {
        Key key = getKey(strKey.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * Each byte becomes two hex digits: -1 is lifted to 255 and written "ff", 10 is written "0a".
     */
    public static String byteArr2HexStr(byte[] arrB) throws Exception {
        int iLen = arrB.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /**
     * Expects an even number of ASCII hex digits; with an odd length the last two-character read
     * runs past the end and throws.
     */
    public static byte[] hexStr2ByteArr(String strIn) throws Exception {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;

        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

    public MyDes() throws Exception{
    	this(strDefaultKey);
    }
    private Key getKey(byte[] arrBTmp) throws Exception{
        byte[] arrB = new byte[8];

        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }

        return new SecretKeySpec(arrB, "DES");
    }

    public byte[] encrypt(byte[] arrB) throws Exception {
        return encryptCipher.doFinal(arrB);
    }
    
    public String encrypt(String strIn) throws Exception {
        return byteArr2HexStr(encrypt(strIn.getBytes()));
    }

    
    public byte[] decrypt(byte[] arrB) throws Exception {
        return decryptCipher.doFinal(arrB);
    }

    public String decrypt(String strIn,String strchar) throws Exception {
        return new String(decrypt(hexStr2ByteArr(strIn)),strchar);
    }

    /**
     * Prints a sample encryption and decrypts a fixed hex string as GBK.
     */
    public static void main(String[] args) {
        String plain="123456789我";
        try {
            MyDes des = new MyDes();
            System.out.println("加密前的字符：" + plain);
            System.out.println("加密后的字符：" + des.encrypt(plain));
            System.out.println("解密后的字符："
                    + des.decrypt("350eff22c19286683ff1676843d838763a3d7b3219861974164403d169fd81f3e4b5058c6111d14e","gbk"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
