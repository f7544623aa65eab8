package com.sdk.mobile.android.internal.data.scan;

import com.d.a.a.a.b.message.UpMessage;

/**
 * Supplies a single UpMessage through toUpMessage.
 */
public interface UpMessageProvider {
	UpMessage toUpMessage();
}
