/*
 * Checked exception type with no fields and only the implicit no-argument constructor.
 */
package com.navercorp.nelo2.android.util;

public class UnexpectedSecurityException extends Exception {
}
