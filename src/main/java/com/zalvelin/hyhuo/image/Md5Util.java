/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters,
 * two per byte.
 */
package com.zalvelin.hyhuo.image;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String info)
            throws UnsupportedEncodingException , NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance( "MD5" ) ;
        byte[] encryption = md5.digest(info.getBytes("UTF-8" )) ;

        StringBuilder strBuf = new StringBuilder(encryption.length * 2) ;
        for (int i = 0; i < encryption.length; i ++) {
            // A byte below 0x10 prints as one hex digit, so the added leading zero keeps every
            // byte two characters wide: 0x0a gives "0a".
            if ((encryption[i] & 0xff ) < 0x10 ) {
                strBuf.append("0" );
            }
            strBuf.append(Long.toString(encryption[i] & 0xff , 16)) ;
        }
        return strBuf.toString();
    }
}
