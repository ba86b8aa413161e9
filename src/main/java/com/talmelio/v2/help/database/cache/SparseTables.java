package com.talmelio.v2.help.database.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Plain holder for a versioned set of sparse tables. Each field stays null, or zero for the
 * version, until its setter runs, and getters hand back the stored instances themselves.
 */
public class SparseTables {
    private SparseArray<String> names;
    private SparseArray<String> aliases;
    private SparseIntArray offsets;
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setNames(SparseArray<String> names) {
        this.names = names;
    }

    public void setOffsets(SparseIntArray offsets) {
        this.offsets = offsets;
    }

    public SparseArray<String> getNames() {
        return names;
    }

    public void setAliases(SparseArray<String> aliases) {
        this.aliases = aliases;
    }

    public SparseArray<String> getAliases() {
        return aliases;
    }

    public SparseIntArray getOffsets() {
        return offsets;
    }
}
