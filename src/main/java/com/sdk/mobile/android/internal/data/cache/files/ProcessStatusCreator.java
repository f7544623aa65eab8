/*
 * Restores ProcessStatus objects from parcels; newArray clamps a negative size to zero instead of
 * throwing.
 */
package com.sdk.mobile.android.internal.data.cache.files;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProcessStatusCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new ProcessStatus(source, null);
	}

	@Override
	public Object[] newArray(int size) {
		return new ProcessStatus[Math.max(size, 0)];
	}
}
