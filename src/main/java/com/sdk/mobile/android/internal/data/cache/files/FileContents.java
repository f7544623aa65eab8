package com.sdk.mobile.android.internal.data.cache.files;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * File that reads its whole contents once and keeps them in memory.
 */
public class FileContents extends File implements Parcelable {

	public static final Companion COMPANION = new Companion(null);
	public static final Parcelable.Creator<FileContents> CREATOR = new FileContentsCreator();
	private final String contents;

	protected FileContents(String path) throws IOException {
		super(path);
		// Contents are read once here; an unreadable file throws IOException, so no instance
		// exists without its text.
		this.contents = COMPANION.readFile(path);
	}

	public final String getContents() {
		return this.contents;
	}

	// length of the buffered contents, not of the file on disk
	@Override
	public long length() {
		String it = this.contents;
		return it != null ? (long) it.length() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The path is written before the contents; the Parcel constructor reads them back in this
		// order.
		dest.writeString(getAbsolutePath());
		dest.writeString(this.contents);
	}

	protected FileContents(Parcel parcel) {
		super(readPath(parcel));
		this.contents = parcel.readString();
	}

	/**
	 * Reads the entire contents of a file into a string
	 */
	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
		}

		public final String readFile(String path) throws IOException {
			StringBuilder output = new StringBuilder();
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String separator = "";
				// Lines are joined with "\n" and no trailing separator, so "a\r\nb\n" becomes
				// "a\nb".
				Iterator it = TextStreamsKt.lineSequence(reader).iterator();
				while (it.hasNext()) {
					output.append(separator);
					output.append((String) it.next());
					separator = "\n";
				}
			} catch (Throwable th) {
				try {
					throw th;
				} finally {
					CloseableKt.closeFinally(reader, th);
				}
			}
			// Success path: the reader is closed with no pending throwable.
			CloseableKt.closeFinally(reader, null);
			String it2 = output.toString();
			return it2;
		}
	}

	// the path is written first by writeToParcel; a missing one becomes an empty path
	private static String readPath(Parcel parcel) {
		String it = parcel.readString();
		return it == null ? "" : it;
	}
}
