// Stand-in for Play In-App Review's ReviewInfo: the ticket for one review flow, here naming the
// package it was requested for.
package com.google.android.play.core.review;

public class ReviewInfo {
    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo(" + packageName + ")";
    }
}
