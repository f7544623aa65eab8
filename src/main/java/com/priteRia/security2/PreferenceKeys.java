/*
 * Holds the string keys for stored token, user and device values, plus upper-case aliases for the
 * same strings. DigipassSession reads the instance0initialized and instance0biometricUsed flags
 * from its secure store through these keys.
 */
package com.priteRia.security2;

public class PreferenceKeys {

    /**
     * These fields are static but not final, so code can reassign them; the final aliases below
     * copy the values at class load and would keep the old strings.
     */
    public static String pinKey = "pin";
    public static String userEmailKey = "userEmail";
    /**
     * The instance0-prefixed keys are a separate set of names from the unprefixed ones further
     * down, such as dv and sv.
     */
    public static String instance0PwdFrmtKey = "instance0pwdFrmt";
    public static String instance0DvKey = "instance0dv";
    public static String instance0SvKey = "instance0sv";
    public static String instance0NameKey = "instance0name";
    /**
     * DigipassSession opens the optional store only when this entry parses as true.
     */
    public static String instance0BiometricUsedKey = "instance0biometricUsed";
    /**
     * Must hold "true" in the main store for initializeSession to succeed.
     */
    public static String instance0InitializedKey = "instance0initialized";
    public static String instanceNumberKey = "instanceNumber";
    public static String tsKey = "ts";
    public static String svKey = "sv";
    public static String dvKey = "dv";
    public static String timeShiftKey = "timeShift";
    public static String sdkVersionKey = "sdkVersion";
    public static String pinAlgorithmKey = "pinAlgorithm";
    public static String biometricUsedKey = "biometricUsed";
    public static String languageKey = "language";
    public static String phoneKey = "phone";
    public static String pidKey = "pid";
    public static String tokenSerialKey = "tokenSerial";
    public static String oldDpxKey = "oldDPX";
    public static String tempTokenSerialKey = "tempTokenSerial";
    public static String tempAuthorizationCodeKey = "tempAuthorizationCode";
    public static String tempActivationCodeKey = "tempActivationCode";
    public static String activationIdKey = "activationId";
    public static String emailAddressKey = "emailAddress";
    public static String migratedKey = "migrated";
    public static String deviceDetailsSentFlagKey = "deviceDetailsSentFlag";

    /**
     * The same keys under the constant names that ActivationActivity uses.
     */
    public static final String ACTIVATION_ID_KEY = activationIdKey;
    /**
     * Each alias holds the same string as its field, so either name reads or writes the same
     * entry.
     */
    public static final String BIOMETRIC_USED_KEY = biometricUsedKey;
    public static final String DEVICE_DETAILS_SENT_FLAG_KEY = deviceDetailsSentFlagKey;
    public static final String DV_KEY = dvKey;
    public static final String EMAIL_ADDRESS_KEY = emailAddressKey;
    public static final String INSTANCE_NUMBER_KEY = instanceNumberKey;
    public static final String LANGUAGE_KEY = languageKey;
    public static final String MIGRATED_KEY = migratedKey;
    public static final String PIN_ALGORITHM_KEY = pinAlgorithmKey;
    public static final String SDK_VERSION_KEY = sdkVersionKey;
    public static final String SV_KEY = svKey;
    public static final String TEMP_ACTIVATION_CODE_KEY = tempActivationCodeKey;
    public static final String TEMP_AUTHORIZATION_CODE_KEY = tempAuthorizationCodeKey;
    public static final String TEMP_TOKEN_SERIAL_KEY = tempTokenSerialKey;
    public static final String TIME_SHIFT_KEY = timeShiftKey;
    public static final String TOKEN_SERIAL_KEY = tokenSerialKey;
}
