/*
 * Stand-in for the bank's REST server (part of it): its activation side, on the OTP SDK's server side of
 * activation (stubs/com/cyvevex/server/ActivationServer). To check a derivation code, the server keeps its own
 * copy of the token: it opens the activation message it sent as the app does (with a PIN of its own; the
 * derivation code does not depend on the PIN) and makes the code for each 32-second step since the activation.
 * OTPs and signatures are checked on the same copy, for the 32-second steps around the server's time.
 */
package bankserver;

import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.BytesError;
import com.cyvevex.digipass.sdk.error.PairError;
import com.cyvevex.digipass.sdk.error.TextError;
import com.cyvevex.server.ActivationServer;

import java.security.SecureRandom;

public class SdkActivationIssuer implements ActivationIssuer {

    private static final String SERVER_PIN = "5093";
    private static final int STEP = 32;

    private final SecureRandom random = new SecureRandom();

    /** The token as the server keeps it. */
    private static class Secret {
        final ActivationServer server;
        byte[] sv;
        byte[] dv;
        String deviceIdentif;
        long activatedAt;

        Secret(ActivationServer server) {
            this.server = server;
        }
    }

    @Override
    public Issued issue() {
        byte[] tokenSecret = new byte[20];
        random.nextBytes(tokenSecret);
        ActivationServer server = new ActivationServer(tokenSecret);
        return new Issued(server.serial, server.activationCode, new Secret(server));
    }

    @Override
    public String activationMessage(Issued token, String alea, String deviceIdentif, long serverTime) {
        Secret secret = (Secret) token.secret;
        String message = secret.server.activationMessage(alea);
        BytesError copy = DigipassFacade.createResponseFromStrings(message, null, token.activationCode, alea,
                SERVER_PIN, deviceIdentif, null);
        secret.sv = copy.getCode() == 0 ? copy.getKey() : null;
        secret.dv = copy.getData();
        secret.deviceIdentif = deviceIdentif;
        secret.activatedAt = serverTime;
        return message;
    }

    @Override
    public boolean codeValid(Issued token, String[] fields, String code, long serverTime) {
        Secret secret = (Secret) token.secret;
        if (secret.sv == null || code == null) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        for (long step = serverTime / STEP - 2; step <= serverTime / STEP + 1; step++) {
            long shift = step * STEP + STEP / 2 - now;
            // as OtpGeneratorTask (application 1) and OtpCalculator (application 2, the fields) make them
            PairError expected = fields == null
                    ? DigipassFacade.createOtpFromString(secret.sv, secret.dv, SERVER_PIN, shift, 1, secret.deviceIdentif)
                    : DigipassFacade.createOtpWithChallengesFromString(secret.sv, secret.dv, fields.clone(), SERVER_PIN,
                            shift, 2, secret.deviceIdentif);
            if (expected.getCode() == 0 && code.equals(expected.getFirst())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean derivationCodeValid(Issued token, String derivationCode, long serverTime) {
        Secret secret = (Secret) token.secret;
        if (secret.sv == null || derivationCode == null) {
            return false;
        }
        // The app makes the code at the server's time (minus one step) after the PIN step: any step from the
        // activation on is taken.
        long now = System.currentTimeMillis() / 1000;
        for (long step = (secret.activatedAt - 2 * STEP) / STEP; step <= (serverTime + STEP) / STEP; step++) {
            TextError code = DigipassFacade.createChallengeFromString(secret.sv, secret.dv, SERVER_PIN,
                    step * STEP + STEP / 2 - now, 1, secret.deviceIdentif, null);
            if (code.getCode() == 0 && derivationCode.equals(code.getText())) {
                return true;
            }
        }
        return false;
    }
}
