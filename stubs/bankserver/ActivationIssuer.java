/*
 * Stand-in for the bank's REST server (part of it): the one seam where the bank's server makes a token's
 * activation data. The bank's activation server can't be had; this is done by the OTP SDK's server side of
 * activation in stubs/ (SdkActivationIssuer).
 */
package bankserver;

/**
 * Makes a new token (serial, activation code) and its activation message, and checks its derivation code.
 */
public interface ActivationIssuer {

    /** A new token as issued: what the bank keeps of it. */
    class Issued {
        public final String serial;
        public final String activationCode;
        /** The issuer's own state of the token (its secret). */
        public final Object secret;

        public Issued(String serial, String activationCode, Object secret) {
            this.serial = serial;
            this.activationCode = activationCode;
            this.secret = secret;
        }
    }

    /** A new token. */
    Issued issue();

    /**
     * The activation message ("xfad") for the nonce ("alea") and device identifier the app sent, at the server's
     * time (epoch seconds).
     */
    String activationMessage(Issued token, String alea, String deviceIdentif, long serverTime);

    /**
     * Whether a code made on the activated token is this token's at the server's time: a plain OTP when fields is
     * null, else a signature over the fields (amount, last digits).
     */
    boolean codeValid(Issued token, String[] fields, String code, long serverTime);

    /** Whether the derivation code the app sent after the PIN step is this token's, at the server's time. */
    boolean derivationCodeValid(Issued token, String derivationCode, long serverTime);
}
