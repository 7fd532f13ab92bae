/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration (see Realm.java): names the Realm file, in
 * the files folder of the context given to Realm.init. The stand-in keeps no schema, so modules
 * and migration settings change nothing.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        private final File directory = Realm.context().getFilesDir();
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object module) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name).getAbsolutePath());
        }
    }
}
