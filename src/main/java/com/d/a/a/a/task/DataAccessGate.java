/*
 * Gates data collection on the features listed in FeatureRegistry: a DataType is mapped to its
 * collected type and allowed only if that type is present. runIfAllowed uses this check to choose
 * between running a block and returning the caller's default, logging a warning when refused.
 */
package com.d.a.a.a.task;

import android.util.Log;

import com.d.a.a.a.b.message.DataType;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.android.core.internal.platform.context.FeatureRegistry;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class DataAccessGate implements Tracked, Reporter {

    public final boolean isAllowed(@NotNull DataType dataType) {
        return CollectionsKt.contains(FeatureRegistry.INSTANCE.getFeatures(), DataType.Companion.toCollectedDataType(dataType));
    }

    public <T> T runIfAllowed(DataType dataType, T defaultValue, Function0<? extends T> block) {
        if (isAllowed(dataType)) {
            defaultValue = block.invoke();
        } else {
            logWarning("Cannot proceed following data request: " + dataType.name() + ". Feature is not permitted.");
        }

        return defaultValue;
    }

    public final void logWarning(@NotNull String message) {
        if (AppContext.AppLog.isEnabled()) {
            String tag = AppContext.AppLog.tagOf(this);
            // Splits long messages into 4000-character pieces, so a 9000-character warning is
            // logged as three lines of 4000, 4000 and 1000 characters.
            for (String chunk : StringsKt.chunked(message, 4000)) {
                Log.w(tag, chunk);
            }
        }
    }
}
