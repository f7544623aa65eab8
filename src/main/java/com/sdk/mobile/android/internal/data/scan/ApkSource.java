/*
 * Abstracts the installed-package listing: getAllPackages yields ApkKey values, and the per-name
 * getters read details for one package. ApkKey identifies one installed build of a package.
 */
package com.sdk.mobile.android.internal.data.scan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The installed packages, keyed by ApkKey, with their infos and installers.
 */
public interface ApkSource {

	List<ApkKey> getAllPackages();

	ApplicationInfo getApplicationInfo(String packageName);

	PackageInfo getPackageInfo(String packageName);

	String getInstallerName(String packageName);

	/** Drops what is cached, so the next read queries the package manager again. */
	void release();

	/**
	 * Two keys are equal only when package name, versionCode, lastUpdateTime and signature hash
	 * list all match, so an update or a new signing produces a new key.
	 */
	public final class ApkKey {
		private final String packageName;
		private final int versionCode;
		private final long lastUpdateTime;
		private final List<String> signaturesHashes;

		public ApkKey(String packageName, int versionCode, long lastUpdateTime,
		              List<String> signatureHashes) {
			this.packageName = packageName;
			this.versionCode = versionCode;
			this.lastUpdateTime = lastUpdateTime;
			this.signaturesHashes = signatureHashes;
		}

		public final String getPackageName() {
			return this.packageName;
		}

		@Override
		public String toString() {
			// The text labels the key "BaseAppInfo", not ApkKey.
			return "BaseAppInfo(packageName=" + this.packageName + ", versionCode=" + this.versionCode + ", lastUpdateTime=" + this.lastUpdateTime + ", signaturesHashes=" + this.signaturesHashes + ")";
		}

		@Override
		public int hashCode() {
			int result = ((this.packageName != null ? this.packageName.hashCode() : 0) * 31 + this.versionCode) * 31;
			// The long update time is folded into an int by XOR of its high and low 32 bits; null
			// fields count as 0, keeping hashCode consistent with equals.
			return (result + (int) (this.lastUpdateTime ^ this.lastUpdateTime >>> 32)) * 31
					+ (this.signaturesHashes != null ? this.signaturesHashes.hashCode() : 0);
		}

		@Override
		public boolean equals(Object other) {
			if (this != other) {
				if (other instanceof ApkKey) {
					ApkKey hashBaseAppInfo = (ApkKey) other;
					if (Intrinsics.areEqual((Object) this.packageName, (Object) hashBaseAppInfo.packageName) && this.versionCode == hashBaseAppInfo.versionCode && this.lastUpdateTime == hashBaseAppInfo.lastUpdateTime && Intrinsics.areEqual(this.signaturesHashes, hashBaseAppInfo.signaturesHashes)) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
	}
}
