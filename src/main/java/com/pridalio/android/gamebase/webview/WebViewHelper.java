/*
 * Declares an empty abstract class that has no members and cannot be instantiated.
 */
package com.pridalio.android.gamebase.webview;

public abstract class WebViewHelper {
}
