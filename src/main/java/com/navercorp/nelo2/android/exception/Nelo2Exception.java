/*
 * Checked exception built only without a message or cause; its nelo2ErrorMessage field starts
 * null.
 */
package com.navercorp.nelo2.android.exception;

public class Nelo2Exception extends Exception {
    private static final long serialVersionUID = -3171716082814253521L;
    String nelo2ErrorMessage;

    public Nelo2Exception() {
    }
}
