/*
 * Returns l random lowercase hex characters by appending SecureRandom ints of one to eight hex
 * digits each, then cutting the text to length l.
 */
package com.priteRia.utils;

import java.security.SecureRandom;
import java.util.Random;

public class RandomHex {


    public static String randomHex(int l) {
        Random r = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        while (sb.length() < l) {
            sb.append(Integer.toHexString(r.nextInt()));
        }

        return sb.toString().substring(0, l);
    }
}
