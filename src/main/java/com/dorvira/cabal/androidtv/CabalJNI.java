package com.dorvira.cabal.androidtv;

/**
 * The bridge to the game's native code. Each call hands a function name and its string
 * arguments to the engine's native library.
 */
public class CabalJNI {
    public static native void CallVoidFunc(String funcName);

    public static native void CallVoidFuncS(String funcName, String arg1);

    public static native void CallVoidFuncSS(String funcName, String arg1, String arg2);

    public static native void CallVoidFuncSSS(String funcName, String arg1, String arg2, String arg3);

    public static native void SetCurrency(String currency);

    public static native void SetItemCost(int idx, String cost);
}
