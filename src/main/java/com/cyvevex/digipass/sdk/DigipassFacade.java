package com.cyvevex.digipass.sdk;

import com.cyvevex.digipass.sdk.error.DataError;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.error.PairError;
import com.cyvevex.digipass.sdk.error.BytesError;
import com.cyvevex.digipass.sdk.error.ResponseState;
import com.cyvevex.digipass.sdk.error.TextError;
import com.cyvevex.digipass.sdk.response.DigipassSession;
import com.cyvevex.digipass.sdk.response.OtpEngine;
import com.cyvevex.digipass.sdk.response.ResponseCalculator;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

/**
 * Static entry points only. Each "FromString" variant converts text to bytes with the platform
 * default charset, delegates to its byte-array twin, then wipes the temporary bytes so the
 * secret-bearing copy does not linger.
 */
public final class DigipassFacade {

    /**
     * Create a response for a challenge given as an array of bytes
     *
     * @param aApplicationId      the application identifier.
     * @param aApplicationVersion the application version.
     * @param aDeviceSerial       the device serial number.
     * @param aOrganisationName   the name of the organization.
     * @param aMessage            the challenge message
     * @param aMessageLength      the message length, in case the input array is bigger than the actual message
     * @param aApplicationData    application specific data.
     * @param aEntropy            the entropy data
     * @return the response result
     */
    public static BytesError createResponse(String aApplicationId, String aApplicationVersion,
                                             String aDeviceSerial, String aOrganisationName, byte[] aMessage, int aMessageLength,
                                             String aApplicationData, byte[] aEntropy) {
        // The message is passed through with null and false for the optional parameters this entry
        // point does not expose, so callers cannot set them here.
        return DigipassSession.calculateResponse(
                aApplicationId, aApplicationVersion, aDeviceSerial, aOrganisationName, aMessage, aMessageLength, null, false,
                false, aApplicationData, aEntropy
        );
    }

    /**
     * Create a response for a challenge given as a sequence of characters
     *
     * @param aApplicationId      the application identifier.
     * @param aApplicationVersion the application version.
     * @param aDeviceSerial       the device serial number.
     * @param aOrganisationName   the name of the organization.
     * @param aMessage            the challenge message
     * @param aApplicationData    application specific data.
     * @param aEntropy            the entropy data
     * @return the response result
     */
    public static BytesError createResponseFromStrings(String aApplicationId, String aApplicationVersion,
                                                        String aDeviceSerial, String aOrganisationName, String aMessage,
                                                        String aApplicationData, byte[] aEntropy) {
        // Variables
        final byte[] challengeBytes;

        // check if the challenge is defined
        if (aMessage != null) {
            // get the challenge
            challengeBytes = aMessage.getBytes();
        } else {
            // No challenge is given
            challengeBytes = null;
        }

        // The length passed is the byte count of the encoded array, so the whole encoded
        // challenge is used under any default charset. A null message is passed as a null array
        // with length 0.
        final BytesError result = createResponse(aApplicationId, aApplicationVersion, aDeviceSerial, aOrganisationName,
                challengeBytes, (aMessage == null ? 0 : challengeBytes.length), aApplicationData, aEntropy);

        // Wipe arrays
        CryptoUtils.wipe(challengeBytes);

        // return
        return result;
    }

    /**
     * Create an otp without using a challenge.
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aData                a block of binary data.
     * @param aDataLength          the length of the data.
     * @param aTime                the number for the current time.
     * @param aOtpLength           the length of the resulting otp.
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @return a pair error object
     */
    public static PairError createOtp(byte[] aSeed, byte[] aName, byte[] aData, int aDataLength, long aTime,
                                              int aOtpLength, String aApplicationSpecific) {
        // The three optional argument groups stay null and disabled, and the challenge group is
        // disabled. This is what makes the result an OTP without a challenge. The trailing byte 0
        // and false leave the remaining option switched off.
        return OtpEngine.generateResponse(
                aSeed, aName, aTime, aOtpLength, aData, aDataLength, null, false, null, false,
                null, false, aApplicationSpecific, null, false, (byte) 0, false
        );
    }

    /**
     * Create an otp without using a challenge.
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aData                the data, as a sequence of characters.
     * @param aTime                the number for the current time.
     * @param aOtpLength           the length of the resulting otp.
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @return a pair error object
     */
    public static PairError createOtpFromString(byte[] aSeed, byte[] aName, String aData, long aTime, int aOtpLength,
                                                        String aApplicationSpecific) {
        // Variables
        final byte[] data;

        // check if the data is defined
        if (aData != null) {
            // get the data
            data = aData.getBytes();
        } else {
            // No data is given
            data = null;
        }

        // Do the operation
        final PairError result = createOtp(aSeed, aName, aData != null ? data : null,
                (aData != null ? data.length : 0), aTime, aOtpLength, aApplicationSpecific);

        // Wipe internal data
        CryptoUtils.wipe(data);

        // The wipe above runs before the return, so only the derived result leaves this method,
        // never the encoded copy of the data.
        return result;
    }

    /**
     * Create an otp using a challenge
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aChallenge           an array of challenge string.
     * @param aData                a block of binary data.
     * @param aDataLength          the length of the data.
     * @param aTime                the number for the current time.
     * @param aOtpLength           the length of the resulting otp.
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @return a pair error object
     */
    public static PairError createOtpWithChallenges(byte[] aSeed, byte[] aName, String[] aChallenge,
                                                            byte[] aData, int aDataLength, long aTime, int aOtpLength, String aApplicationSpecific) {

        // call the OtpEngine
        return OtpEngine.generateResponse(
                aSeed, aName, aTime, aOtpLength, aData, aDataLength, null, false, null, false,
                aChallenge, true, aApplicationSpecific, null, false, (byte) 0, false
        );
    }

    /**
     * Create an otp using a challenge given as a sequence of characters.
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aChallenge           an array of challenge string.
     * @param aData                the data, as a sequence of characters.
     * @param aTime                the number for the current time.
     * @param aOtpLength           the length of the resulting otp.
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @return a pair error object
     */
    public static PairError createOtpWithChallengesFromString(byte[] aSeed, byte[] aName, String[] aChallenge,
                                                                      String aData, long aTime, int aOtpLength, String aApplicationSpecific) {

        // Variables
        final byte[] data;

        // check if the data is defined
        if (aData != null) {
            // get the data
            data = aData.getBytes();
        } else {
            // No data is given
            data = null;
        }

        // Do the operation
        final PairError result = createOtpWithChallenges(aSeed, aName, aChallenge,
                aData != null ? data : null, (aData != null ? data.length : 0), aTime, aOtpLength, aApplicationSpecific);

        // Wipe internal data
        CryptoUtils.wipe(data);

        // As in createOtpFromString, the data length is the byte count of the encoded data, and a
        // null aData gives a null array with length 0.
        return result;
    }

    /**
     * Check whether the given string is valid input
     *
     * @param aText the string to be tested
     * @return true if the string is valid input
     */
    public static boolean isValidInput(String aText) {
        // Callers can use this to check text before passing it to the string variants, which do
        // not run this check themselves.
        return CryptoUtils.isValidString(aText);
    }

    /**
     * Create the authentication code response
     *
     * @param aSeed         the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName         the application name.
     * @param aChallenge    the challenge given as a byte array.
     * @param aChallengeLenght the lenght of the challenge
     * @param aText         an additional text
     * @return a key error object
     */
    public static KeyError createActivation(byte[] aSeed, byte[] aName, byte[] aChallenge, int aChallengeLenght,
                                            String aText) {
        // Do operations
        return ResponseCalculator.authenticate(aSeed, aName, aChallenge, aChallengeLenght, aText);
    }

    /**
     * Create the authentication code response
     *
     * @param aSeed         the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName         the application name.
     * @param aChallenge    the challenge as a sequence of characters
     * @param aText         an additional text
     * @return a key error object
     */
    public static KeyError createActivationFromString(byte[] aSeed, byte[] aName, String aChallenge, String aText) {
        // Variables
        final byte[] challenge;

        // check if the challenge is defined
        if (aChallenge != null) {
            // get the challenge
            challenge = aChallenge.getBytes();
        } else {
            // No challenge is given
            challenge = null;
        }

        // Do operations
        KeyError result = createActivation(aSeed, aName, challenge, aChallenge != null ? challenge.length : 0, aText);

        // Wipe resources
        CryptoUtils.wipe(challenge);

        // Return the result
        return result;
    }

    /**
     * Create the signature response
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aChallenge           the challenge given as a byte array.
     * @param aChallengeLenght     the challenge lenght
     * @param aData                a block of binary data to sign.
     * @param aDataLength          the lenght data to be signed
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @return a data error object
     */
    public static DataError createSignature(byte[] aSeed, byte[] aName, byte[] aChallenge, int aChallengeLenght,
                                                    byte[] aData, int aDataLength, String aApplicationSpecific) {
        // Do operations
        return ResponseCalculator.authenticateWithChallenge(
                aSeed, aName, aChallenge, aChallengeLenght, aData, aDataLength, aApplicationSpecific
        );
    }

    /**
     * Create the signature response
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aChallenge           the challenge given as a sequence of characters
     * @param aData                the data to be signed as a sequence of characters
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @return a data error object
     */
    public static DataError createSignatureFromStrings(byte[] aSeed, byte[] aName, String aChallenge,
                                                               String aData, String aApplicationSpecific) {
        // Variables
        final byte[] challenge;
        // Both arrays are wiped only after the signature call returns. Wiping earlier would zero
        // the input before it is read.
        final byte[] data;

        // check if the challenge is defined
        if (aChallenge != null) {
            // get the challenge
            challenge = aChallenge.getBytes();
        } else {
            // No challenge is given
            challenge = null;
        }

        // check if the data is defined
        if (aData != null) {
            // get the data
            data = aData.getBytes();
        } else {
            // No data is given
            data = null;
        }

        // Do operations
        final DataError result = createSignature(
                aSeed, aName, challenge, aChallenge != null ? challenge.length : 0,
                data, aData != null ? data.length : 0, aApplicationSpecific
        );

        // Wipe resources
        CryptoUtils.wipe(challenge);
        // Each wipe is also reached for a null array when the corresponding string was null. The
        // same happens in every string variant here.
        CryptoUtils.wipe(data);

        // Return the result
        return result;
    }

    /**
     * Create the challenge response
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aChallenge           the challenge given as a byte array.
     * @param aChallengeLength     the challenge length
     * @param aMoment              the current time fraction
     * @param aOtpLength           the length of the resulting otp.
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @param aInputSet            the input set to be used when generating the response.
     * @return a text error object
     */
    public static TextError createChallenge(byte[] aSeed, byte[] aName, byte[] aChallenge, int aChallengeLength,
                                                    long aMoment, int aOtpLength, String aApplicationSpecific, String aInputSet) {

        // Do operations
        return OtpEngine.generateDerivedResponse(
                aSeed, aName, aMoment, aOtpLength, aChallenge, aChallengeLength, null, false, aInputSet,
                aApplicationSpecific
        );
    }

    /**
     * Create the challenge response
     *
     * @param aSeed                the seed, the binary data that injects the secret in the algorithm, as a byte array.
     * @param aName                the application name.
     * @param aChallenge           the challenge given as a sequence of characters.
     * @param aMoment              the current time fraction
     * @param aOtpLength           the length of the resulting otp.
     * @param aApplicationSpecific the application specific data, as a sequence of characters.
     * @param aInputSet            the input set to be used when generating the response.
     * @return a text error object
     */
    public static TextError createChallengeFromString(byte[] aSeed, byte[] aName, String aChallenge,
                                                              long aMoment, int aOtpLength, String aApplicationSpecific, String aInputSet) {
        // Variables
        final byte[] challenge;

        // check if the challenge is defined
        if (aChallenge != null) {
            // get the challenge
            challenge = aChallenge.getBytes();
        } else {
            // No challenge is given
            challenge = null;
        }

        // Do operations
        TextError result = createChallenge(
                aSeed, aName, challenge,
                aChallenge != null ? challenge.length : 0, aMoment, aOtpLength, aApplicationSpecific, aInputSet
        );

        // Wipe resources
        CryptoUtils.wipe(challenge);

        // Return the result
        return result;
    }

    /**
     * Get the Digipass information
     *
     * @param aDeviceSerial  the device serial.
     * @param aRequestString the message request.
     * @return the information obtained from the DigipassSession or an error
     */
    public static ResponseState verify(byte[] aDeviceSerial, byte[] aRequestString) {
        // The third argument is null here, and the two byte arguments are null in fromString. This
        // shows getDeviceInfo accepts either the byte inputs or the string serial.
        return DigipassSession.getDeviceInfo(aDeviceSerial, aRequestString, null);
    }

    /**
     * Get the Digipass information
     *
     * @param aDeviceSerial the device serial, as a sequence of characters.
     * @return the information obtained from the DigipassSession or an error
     */
    public static ResponseState fromString(String aDeviceSerial) {

        // Only the serial is given, as text. The byte serial and the request are left null.
        return DigipassSession.getDeviceInfo(null, null, aDeviceSerial);

    }

    /**
     * Converts the given value through the DigipassSession
     *
     * @param aHumanReadableTue a tue in seconds
     * @return the converted value
     */
    public static long encodeLong(long aHumanReadableTue) {
        // The value goes to secondsUntil unchanged, so the result is whatever that method computes
        // from the given seconds.
        return DigipassSession.secondsUntil(aHumanReadableTue);
    }

}
