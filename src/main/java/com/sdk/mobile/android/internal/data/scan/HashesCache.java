package com.sdk.mobile.android.internal.data.scan;

import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

/**
 * Hashes applications and signatures, adding describe and reset to run.
 */
public interface HashesCache extends Task {
	String hashApplication(ApplicationInfo applicationInfo);

	String hashSignature(Signature signature);

	String describe();

	void reset();
}
