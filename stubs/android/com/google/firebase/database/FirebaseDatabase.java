// Stand-in for the Firebase Realtime Database client (not served): reads the database from a JSON file,
// stubs/data/database.json unless the system property firebase.database.file names another.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("firebase.database.file", "stubs/data/database.json"), path);
    }
}
