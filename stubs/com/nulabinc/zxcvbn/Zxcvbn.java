/*
 * Stand-in for the zxcvbn password-strength estimator, which no registry serves under this name:
 * it hands the estimate on to nbvcxz (me.gosimple:nbvcxz) and keeps its 0-4 score. Only the
 * members the app calls are here.
 */
package com.nulabinc.zxcvbn;

import me.gosimple.nbvcxz.Nbvcxz;

public class Zxcvbn {

    private final Nbvcxz estimator = new Nbvcxz();

    public Strength measure(String password) {
        // Uses nbvcxz's 0-4 basic score here, not zxcvbn's own estimate.
        return new Strength(estimator.estimate(password).getBasicScore());
    }
}
