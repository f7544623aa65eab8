/*
 * Produces random six-character codes from SecureRandom and converts strings to and from hex.
 * generateCode guarantees at least one digit and one letter by drawing those first, fills four
 * more characters from letters and digits, then shuffles so the guaranteed characters can land
 * anywhere. toHex and fromHex use the platform default charset for the bytes.
 */
package com.priteRia.utils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CodeGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateCode() {
        StringBuilder code = new StringBuilder();
        code.append(randomChars(1, "0123456789"));
        code.append(randomChars(1, "ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        code.append(randomChars(4, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"));

        return shuffle(code.toString());
    }

    private static String shuffle(String input) {
        String out = "";
        // split("") gives one element per character. Arrays.asList returns a fixed-size list, but
        // that still allows the in-place shuffle.
        List<String> characters = Arrays.asList(input.split(""));
        Collections.shuffle(characters, RANDOM);
        for (String character : characters) {
            out += character;
        }
        return out;
    }

    public static String toHex(final String input) {
        // The signum 1 keeps the number non-negative. %x writes no leading zeros, so a first byte
        // below 0x10 yields a single digit, and an empty string gives '0'.
        BigInteger bi = new BigInteger(1, input.getBytes());
        return String.format("%x", bi);
    }

    public static String fromHex(final String input) {
        // Expects an even-length hex string: each pair of characters becomes one byte, so '4142'
        // gives the bytes 0x41 0x42. With an odd length, the last substring call throws.
        byte[] bytes = new byte[input.length() / 2];
        int j = 0;
        for (int i = 0; i < input.length(); i += 2) {
            // parse as int so that bytes above 0x7f are accepted
            bytes[j++] = (byte) Integer.parseInt(input.substring(i, i + 2), 16);
        }
        return new String(bytes);
    }


    private static String randomChars(
            int kolko,
            String charsToRandomFrom) {

        StringBuilder output = new StringBuilder();
        // For a positive count, the post-decrement loop runs kolko times. Each pick is
        // independent, so characters can repeat.
        while (kolko-- != 0) {
            int charIndex = RANDOM.nextInt(charsToRandomFrom.length());
            output.append(charsToRandomFrom.charAt(charIndex));
        }

        return output.toString();
    }
}
