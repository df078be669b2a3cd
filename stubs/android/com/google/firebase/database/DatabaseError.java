// Stand-in for the Firebase Realtime Database client (not served): reads the database from a JSON file,
// stubs/data/database.json unless the system property firebase.database.file names another.
package com.google.firebase.database;

public class DatabaseError {
}
