package com.dorvira.cabal.nativelib;

import com.dorvira.cabal.androidtv.CabalJNI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the game's native library, the engine side of CabalJNI. It is a Robolectric shadow
 * (registered in robolectric.properties for every run): each call from the app is recorded and
 * printed as "CabalJNI.Name(arg, ...)".
 */
@Implements(CabalJNI.class)
public class NativeGameLibrary {
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** The calls received so far, oldest first. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Robolectric calls this between tests. */
    @Resetter
    public static void reset() {
        calls.clear();
    }

    private static void receive(String name, Object... args) {
        StringBuilder sb = new StringBuilder("CabalJNI.").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String call = sb.append(')').toString();
        calls.add(call);
        System.out.println(call);
    }

    @Implementation
    protected static void CallVoidFunc(String funcName) {
        receive("CallVoidFunc", funcName);
    }

    @Implementation
    protected static void CallVoidFuncS(String funcName, String arg1) {
        receive("CallVoidFuncS", funcName, arg1);
    }

    @Implementation
    protected static void CallVoidFuncSS(String funcName, String arg1, String arg2) {
        receive("CallVoidFuncSS", funcName, arg1, arg2);
    }

    @Implementation
    protected static void CallVoidFuncSSS(String funcName, String arg1, String arg2, String arg3) {
        receive("CallVoidFuncSSS", funcName, arg1, arg2, arg3);
    }

    @Implementation
    protected static void SetCurrency(String currency) {
        receive("SetCurrency", currency);
    }

    @Implementation
    protected static void SetItemCost(int idx, String cost) {
        receive("SetItemCost", idx, cost);
    }
}
