/*
 * Groups preference changes so that several edits on one editor are written with a single commit.
 * Batches come from ObjectStore.beginBatch, since the Batch constructor is package-private.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import java.io.IOException;

public final class Session {
    private Session() {
    }

    /**
     * Changes collected on one editor and written together by close.
     */
    public static final class Batch {
        final SharedPreferences.Editor editor;

        Batch(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void close() throws IOException {
            // A failed commit becomes an IOException, as in ObjectStore.
            if (!editor.commit()) {
                throw new IOException("Batch not written");
            }
        }
    }
}
