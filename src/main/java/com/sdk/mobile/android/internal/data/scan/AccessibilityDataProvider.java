/*
 * Base for scanners that compute one value and collect errors beside it: scan runs compute,
 * records any exception as an UNEXPECTED error, and returns the value with a copy of the errors,
 * or null when there are none.
 */
package com.sdk.mobile.android.internal.data.scan;

import com.sdk.core.internal.app.system.common.AppContext;
import com.d.a.a.a.b.message.ErrorCode;
import com.d.a.a.a.b.message.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class AccessibilityDataProvider<T> {
	private final List<ErrorResponse> errors = new ArrayList();

	protected abstract T compute() throws Exception;

	/**
	 * Bit 0 of the mask replaces the error code with UNEXPECTED; any non-null last argument throws
	 * instead.
	 */
	public static void addError$default(AccessibilityDataProvider accessibilityDataProvider, Throwable th, ErrorCode errorCode, int i, Object obj) {
		if (obj != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: add");
		}
		if ((i & 1) != 0) {
			errorCode = ErrorCode.UNEXPECTED;
		}
		accessibilityDataProvider.addError(th, errorCode);
	}

	// a failed computation is recorded as an error and yields a null result
	public Pair<T, List<ErrorResponse>> scan() {
		T computed = null;
		try {
			computed = compute();
		} catch (Exception e) {
			addError$default(this, e, null, 1, null);
		}
		return wrapResult(computed);
	}

	/**
	 * Returns the live list; errors are only ever added, so they carry over into later scan
	 * results.
	 */
	public final List<ErrorResponse> getErrors() {
		return this.errors;
	}

	public final void addError(Throwable $receiver, ErrorCode errorType) {
		addError(new ErrorResponse(errorType.getObfuscation(), AppContext.AppLog.describe($receiver)));
	}

	public final void addError(ErrorResponse $receiver) {
		this.errors.add($receiver);
	}

	private final Pair<T, List<ErrorResponse>> wrapResult(T computed) {
		return new Pair<>(computed, !this.errors.isEmpty() ? CollectionsKt.toList(this.errors) : null);
	}
}
