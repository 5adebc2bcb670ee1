// Replacement for SnappyDB's entry point (see DB): opens a store by folder and name.
package com.snappydb;

import android.content.Context;

import com.snappydb.internal.DBImpl;

import java.io.File;

public class SnappyDB {

    public static class Builder {

        private final Context context;
        private String directory;
        private String name = "snappydb";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public DB build() throws SnappydbException {
            String folder = directory != null ? directory : context.getFilesDir().getAbsolutePath();
            return new DBImpl(new File(folder, name).getAbsolutePath());
        }
    }
}
