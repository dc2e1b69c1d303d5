package com.melvabex.sandbox.plugin;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the sandbox engine's record of the last dex optimisation: whether it produced
 * an optimised file and the dex checksums it was made from.
 */
public class OptimizeRecord {
    private boolean optimized;
    private Map<String, Integer> checksums = new HashMap<>();

    public boolean isOptimized() {
        return optimized;
    }

    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    /**
     * Whether the checksums differ from the recorded ones; the record takes the new ones over.
     */
    public boolean hasChanged(Map<String, Integer> newChecksums) {
        boolean changed = !checksums.equals(newChecksums);
        checksums = new HashMap<>(newChecksums);
        return changed;
    }

    public void writeTo(Parcel parcel) {
        parcel.writeInt(optimized ? 1 : 0);
        parcel.writeInt(checksums.size());
        for (Map.Entry<String, Integer> entry : checksums.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeInt(entry.getValue());
        }
    }

    public static OptimizeRecord readFrom(Parcel parcel) {
        OptimizeRecord record = new OptimizeRecord();
        record.optimized = parcel.readInt() != 0;
        for (int i = parcel.readInt(); i > 0; i--) {
            record.checksums.put(parcel.readString(), parcel.readInt());
        }
        return record;
    }
}
