package com.sdk.mobile.android.internal.data.scan;

import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

/**
 * Hashes APKs and signatures; getDefaultHash is the value of a hash that cannot be computed.
 */
public interface HashesCache {
	String getApkHash(ApplicationInfo applicationInfo);

	String getSignatureHash(Signature signature);

	String getDefaultHash();

	/** Loads the APK hashes in the background. */
	void startHashesLoad();

	/** Drops the known APK hashes, so they are computed again. */
	void invalidate();
}
