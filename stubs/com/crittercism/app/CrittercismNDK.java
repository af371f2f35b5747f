// Stand-in for Crittercism, a crash-reporting service: CrittercismNDK installs the native crash
// library. The stand-in has no native library, so it installs nothing.
package com.crittercism.app;

import android.content.Context;

public class CrittercismNDK {

    public static void installNdkLib(Context context, String ndkLibrary) {
    }
}
