/*
 * Declares the comparison of a set of current installed-app keys with a stored snapshot chosen by
 * version and checksum, returning a DiffResult of added and removed key lists.
 */
package com.sdk.mobile.android.internal.data.scan;

import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Versioned snapshots of the installed apps; computeDiff compares the current keys with the
 * snapshot of the given version and checksum.
 */
public interface DiffStore<T> {

	DiffResult computeDiff(int version, String checksum, Set<ApkSource.ApkKey> keys);

	/**
	 * Value holder for the two key lists; either may be null, which equals and hashCode treat as a
	 * value, hashing to 0.
	 */
	final class DiffResult {

		private final List<ApkSource.ApkKey> addedApps;
		private final List<ApkSource.ApkKey> removedApps;

		public DiffResult(List<ApkSource.ApkKey> addedApps, List<ApkSource.ApkKey> removedApps) {
			this.addedApps = addedApps;
			this.removedApps = removedApps;
		}

		public final List<ApkSource.ApkKey> getAddedApps() {
			return this.addedApps;
		}

		public final List<ApkSource.ApkKey> getRemovedApps() {
			return this.removedApps;
		}

		@Override
		public String toString() {
			return "AppDiff(addedApps=" + this.addedApps + ", removedApps=" + this.removedApps + ")";
		}

		@Override
		public int hashCode() {
			int result = (this.addedApps != null ? this.addedApps.hashCode() : 0) * 31;
			return result + (this.removedApps != null ? this.removedApps.hashCode() : 0);
		}

		@Override
		public boolean equals(Object other) {
			if (this != other) {
				if (other instanceof DiffResult) {
					DiffResult appDiff = (DiffResult) other;
					// Intrinsics.areEqual compares null-safely, so two results with null lists on
					// the same side are equal.
					if (Intrinsics.areEqual(this.addedApps, appDiff.addedApps) && Intrinsics.areEqual(this.removedApps, appDiff.removedApps)) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
	}
}
