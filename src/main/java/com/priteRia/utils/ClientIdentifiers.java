/*
 * Builds client identifier strings from the OS version and build number in ApplicationClass, plus
 * two serial-number parts, joined by dots after a leading 1.
 */
package com.priteRia.utils;

import com.priteRia.application.ApplicationClass;

public class ClientIdentifiers {

    public static String buildClientId(int lastSerialNumber, int seventhSerialNumber) {
        return "1" + ApplicationClass.osVersion + "." + ApplicationClass.buildNumber + "." + lastSerialNumber + "." + Math.abs(seventhSerialNumber);
    }

    /**
     * This variant keeps the sign of seventhSerialNumber, so -5 appears as -5, and it puts a space
     * between the prefix and the 1. For example, osVersion 10, build 3 and serial parts 7 and -5
     * give 'P 110.3.7.-5'.
     */
    public static String buildClientIdWithPrefix(int lastSerialNumber, int seventhSerialNumber, String clientIdPrefix) {
        return clientIdPrefix + " 1" + ApplicationClass.osVersion + "." + ApplicationClass.buildNumber + "." + lastSerialNumber + "." + seventhSerialNumber;
    }

    /**
     * The prefix is followed by a space, then the suffix runs directly into the 1 and the dotted
     * parts, with the absolute value used for the last part.
     */
    public static String buildClientIdWithAffixes(int lastSerialNumber, int seventhSerialNumber, String clientIdSuffix, String clientIdPrefix) {
        return clientIdPrefix + " " + clientIdSuffix + "1" + ApplicationClass.osVersion + "." + ApplicationClass.buildNumber + "." + lastSerialNumber + "." + Math.abs(seventhSerialNumber);
    }


}
