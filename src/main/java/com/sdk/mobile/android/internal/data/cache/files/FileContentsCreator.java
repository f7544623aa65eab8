/*
 * Rebuilds FileContents from a parcel, reading the path and then the contents in the order
 * writeToParcel wrote them.
 */
package com.sdk.mobile.android.internal.data.cache.files;

import android.os.Parcel;
import android.os.Parcelable;

public final class FileContentsCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel parcel) {
		return new FileContents(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return new FileContents[Math.max(size, 0)];
	}
}
