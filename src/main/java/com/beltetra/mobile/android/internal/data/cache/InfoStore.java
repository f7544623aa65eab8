/*
 * Persists a map from ApkKey to AppEntry as a JSON string in InfoPrefs, keyed by the decimal text
 * of an int checksum. serialize flattens the map into InfoEntry pairs for Gson, and deserialize
 * turns the parsed list back into a map, returning null on any failure. The store methods pass
 * those strings to and from the preference file. The Gson and InfoPrefs are static, and prefs is
 * initialised before the single INSTANCE.
 */
package com.beltetra.mobile.android.internal.data.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.d.a.a.a.b.e.accessibility.InstalledAppsInfo.AppEntry;
import com.sdk.mobile.android.internal.data.scan.ApkSource.ApkKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class InfoStore extends ChecksumCache {

    private static final Gson gson = (new GsonBuilder()).create();

    private static final InfoPrefs prefs = new InfoPrefs();
    public static final InfoStore INSTANCE = new InfoStore();

    private InfoStore() {
    }

    @Override
    public void removeEntry(int checksum) {
        // Deletes the keys for every value from checksum down to 0: checksum 2 removes "2", "1"
        // and "0". A negative checksum removes nothing. Each remove is a separate synchronous
        // commit.
        Iterator keys = RangesKt.downTo(checksum, 0).iterator();

        while (keys.hasNext()) {
            int invalidKey = ((IntIterator) keys).nextInt();
            prefs.remove(String.valueOf(invalidKey));
        }

    }

    @Override
    public String readChecksum(int checksum) {
        return prefs.get(String.valueOf(checksum));
    }

    @Override
    public void writeChecksum(int checksum, String serialized) {
        Intrinsics.checkParameterIsNotNull(serialized, "serialized");
        prefs.put(String.valueOf(checksum), serialized);
    }

    @Override
    public String serialize(Map map) {
        Gson serializer = gson;
        List entries;
        // A null map is passed to Gson as null, giving the JSON text null instead of an empty
        // array.
        if (map != null) {
            Object destination = new ArrayList(map.size());
            Iterator iterator = map.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                ApkKey key = (ApkKey) item.getKey();
                AppEntry value = (AppEntry) item.getValue();
                // InfoEntry's constructor checks for null, so a null key or value in the map makes
                // serialize throw.
                InfoEntry entry = new InfoEntry(key, value);
                ((Collection) destination).add(entry);
            }

            entries = (List) destination;
        } else {
            entries = null;
        }

        // With the element type from the TypeToken, Gson writes each entry as an object with keys
        // a_5 and b.
        String json = serializer.toJson(entries, (new TypeToken<List<? extends InfoEntry>>() {
        }).getType());
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(map?.map {\n \u2026dAppInfoData>>() {}.type)");
        return json;
    }

    @Override
    public Map<ApkKey, AppEntry> deserialize(String data) {
        Map<ApkKey, AppEntry> result;
        try {
            // Gson builds InfoEntry objects without calling its constructor, so parsed entries
            // skip its null checks.
            Object parsed = gson.fromJson(data, (new TypeToken<List<? extends InfoEntry>>() {
            }).getType());
            Intrinsics.checkExpressionValueIsNotNull(parsed, "gson.fromJson<List<Saved\u2026dAppInfoData>>() {}.type)");
            Iterable<InfoEntry> entries = (Iterable<InfoEntry>) parsed;
            Collection<Pair<ApkKey, AppEntry>> pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            Iterator<InfoEntry> iterator = entries.iterator();

            while (iterator.hasNext()) {
                InfoEntry it = iterator.next();
                Pair<ApkKey, AppEntry> pair = new Pair<>(it.getKey(), it.getData());
                pairs.add(pair);
            }

            // Duplicate keys keep the later entry's value. An empty JSON array yields an empty
            // map.
            result = MapsKt.toMap(pairs);
        } catch (Throwable e) {
            result = null;
        }

        return result;
    }

    /**
     * Immutable pair that forms one element of the stored JSON list. Equality and hashing use both
     * fields.
     */
    private static final class InfoEntry {

        // Field names are the JSON keys of the stored data.
        private final ApkKey a_5;
        private final AppEntry b;

        public InfoEntry(ApkKey key, AppEntry data) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            Intrinsics.checkParameterIsNotNull(data, "data");
            this.a_5 = key;
            this.b = data;
        }

        public final AppEntry getData() {
            return this.b;
        }

        public final ApkKey getKey() {
            return this.a_5;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof InfoEntry) {
                    InfoEntry entry = (InfoEntry) other;
                    if (Intrinsics.areEqual(this.a_5, entry.a_5) && Intrinsics.areEqual(this.b, entry.b)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            ApkKey key = this.a_5;
            // Computes 31 * keyHash + dataHash, with 0 used for a null field, as in an entry
            // created by Gson.
            int result = (key != null ? key.hashCode() : 0) * 31;
            AppEntry data = this.b;
            return result + (data != null ? data.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "SavedAppInfoData(key=" + this.a_5 + ", data=" + this.b + ")";
        }
    }
}
