// Stand-in for Firebase App Indexing's Indexable, which no registry here serves.
package com.google.firebase.appindexing;

public class Indexable {
    public static class Builder {
        public Indexable build() {
            return new Indexable();
        }
    }
}
