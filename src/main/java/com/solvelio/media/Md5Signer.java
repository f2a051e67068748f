/*
 * Computes upper-case hex MD5 digests, and a signature that hashes a string's digest again with a
 * fixed salt appended.
 */
package com.solvelio.media;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Signer {
    /**
     * sign(s) equals md5Hex(md5Hex(s) + salt), so the result is always 32 upper-case hex
     * characters.
     */
    public static String sign(String s) {
        String salt = "SIGN_SALT_PLACEHOLDER";
        String md5 = md5Hex(s);
        return md5Hex(md5 + salt);
    }

    public static String md5Hex (String src) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance ("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return "";
        }
        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
        // encoding.
        byte[] bs = md5.digest (src.getBytes());
        String result = "";
        for (byte b : bs)
        {
            // Masking yields 0 to 255; single digits get a leading zero, e.g. byte 10 becomes "0a"
            // and later "0A".
            String tmp = Integer.toHexString(0xFF & b);
            if(tmp.length()==1){
                tmp = "0"+tmp;
            }
            result += tmp;
        }
        return result.toUpperCase();
    }
}
