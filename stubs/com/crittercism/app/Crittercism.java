// Stand-in for Crittercism, a crash-reporting service: the single instance that NdkInstallTask
// asks for its context and native library. Nothing sets them, so both stay null.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    private static final Crittercism instance = new Crittercism();

    String ndkLibrary;
    private Context context;

    public static Crittercism getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
