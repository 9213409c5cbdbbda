// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). The game
// activity only declares a field of this type; no member is called.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }
}
