/*
 * Reads a process status file under /proc once and answers lookups of its "Name:" lines, such as
 * the uid; forPid builds the path, and the parcel constructor restores the text without reading
 * the file again.
 */
package com.sdk.mobile.android.internal.data.cache.files;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Hold onto /proc/pid/status files
 */
public final class ProcessStatus extends FileContents {

	public static final Companion COMPANION2 = new Companion(null);
	public static final Parcelable.Creator<ProcessStatus> CREATOR = new ProcessStatusCreator();

	public ProcessStatus(String path, DefaultConstructorMarker marker) throws IOException {
		super(path);
	}

	public final String getField(String fieldName) {
		String it = this.getContents();
		if (it != null) {
			// first line of the form "<fieldName>:<value>"
			String line = null;
			// Splits on "\n" only, which matches readFile, since readFile joins lines with that
			// single separator.
			for (String candidate : StringsKt.split(it, new String[]{"\n"}, false, 0)) {
				if (StringsKt.startsWith(candidate, fieldName + ":", false)) {
					line = candidate;
					break;
				}
			}
			if (line != null) {
				// For the line "Uid:\t1000\t1000\t1000\t1000" this yields
				// "1000\t1000\t1000\t1000", the text after "Uid:" with surrounding whitespace
				// trimmed.
				return StringsKt.split(line, new String[]{fieldName + ":"}, false, 0).get(1).trim();
			}
		}
		return null;
	}

	public final int getUid() {
		int i = -1;
		try {
			String field = getField("Uid");
			if (field == null) {
				// A missing field throws here, and the catch below turns that into -1, as it does
				// a non-numeric first id.
				Intrinsics.throwNpe();
			}
			// the first of the whitespace separated ids is the real uid
			String[] uids = field.split("\\s+");
			return Integer.parseInt(uids[0]);
		} catch (Exception e) {
			return i;
		}
	}

	public ProcessStatus(Parcel parcel, DefaultConstructorMarker marker) {
		super(parcel);
	}

	/**
	 * Provides an instance of ProcessStatus for a given PID
	 */
	public static final class Companion {
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
		}

		public final ProcessStatus forPid(int pid) throws IOException {
			// ENGLISH keeps %d in ASCII digits, so pid 42 gives "/proc/42/status"; the constructor
			// reads the file at once and may throw IOException.
			Locale locale = Locale.ENGLISH;
			String format = "/proc/%d/status";
			Object[] objArr = new Object[1];
			objArr[0] = pid;
			String format2 = String.format(locale, format, Arrays.copyOf(objArr, objArr.length));
			return new ProcessStatus(format2, null);
		}
	}
}
