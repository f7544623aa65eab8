/*
 * Process-wide holder of the permitted data categories. setFeatures replaces the whole set at
 * once, and getFeatures hands out the current one.
 */
package com.sdk.android.core.internal.platform.context;

import com.sdk.core.internal.app.system.common.DataCategory;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The data categories the server permits (its FEATURES message); none until it sends them.
 */
public final class FeatureRegistry {
    public static final FeatureRegistry INSTANCE = new FeatureRegistry();

    private volatile Set<DataCategory> features = Collections.emptySet();

    private FeatureRegistry() {
    }

    public Collection<DataCategory> getFeatures() {
        return features;
    }

    public void setFeatures(Collection<DataCategory> features) {
        // EnumSet.copyOf cannot take an empty collection that is not an EnumSet, hence the empty
        // branch. Duplicates collapse, and readers only ever see a complete, read-only set.
        this.features = features.isEmpty() ? Collections.<DataCategory>emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(features));
    }
}
