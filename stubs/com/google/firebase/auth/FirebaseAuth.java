// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth). b() is the
// signed-in user the caller checks for null; nothing signs in to Firebase here, so it has none.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private Object currentUser;

    /** The app's one instance. */
    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The currently signed-in user, or null when nobody is signed in. */
    public Object b() {
        return currentUser;
    }
}
