// Stand-in for com.google.android.play.core.assetpacks.A, a helper of the Play asset-pack library
// that the notification channel code calls as a bare statement before it builds a channel. That
// one caller hands it nothing and reads nothing back, so here it has no effect.
package com.google.android.play.core.assetpacks;

public final class A {
    private A() {
    }

    public static void a() {
    }
}
