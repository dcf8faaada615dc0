/*
 * Computes the MD5 of a string and renders it as 32 lowercase hex characters.
 */
package com.liulishuo.thanossdk.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Utils {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};


    /**
     * 转换成16进制
     */
    private static String toHex(byte[] digest) {
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0;i<digest.length;i++){
            stringBuffer.append(byteToHex(digest[i]));
        }
        return stringBuffer.toString();
    }

    /**
     * Shifts a negative byte into 0..255, then splits it into high and low nibbles: byte -1
     * becomes 255, giving 15 and 15, so "ff".
     */
    private static String byteToHex(byte bByte) {
        int d1 = 0;
        if (bByte < 0) {
            d1 = bByte + 256;
        } else {
            d1 = bByte;
        }
        int d2 = d1 / 16;
        int d3 = d1 % 16;
        return HEX_DIGITS[d2] + HEX_DIGITS[d3];
    }

    public static String md5(String source) {
        // Null or empty input yields an empty string rather than a hash.
        if(TextUtils.isEmpty(source)){
            return "";
        }
        String dest = source;
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //Update input string in message digest
            digest.update(source.getBytes());
            //Converts message digest value in base 16 (hex)
            return toHex(digest.digest());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if hashing throws; the input is then returned unchanged after its stack
        // trace is printed.
        return dest;
    }

}
