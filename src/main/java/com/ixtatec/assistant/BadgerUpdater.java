package com.ixtatec.assistant;

import android.content.ContentValues;

/**
 * Common interface to update badger by content provider
 */
public interface BadgerUpdater {
    /**
     * The implementations shown return at once when values is null.
     */
    public void apply(ContentValues values);
}
