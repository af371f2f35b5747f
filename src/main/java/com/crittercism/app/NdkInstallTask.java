/*
 * Runnable that installs the stored crittercism's ndkLibrary through CrittercismNDK, using the
 * context from the Crittercism singleton, and swallows any failure.
 */
package com.crittercism.app;

final class NdkInstallTask implements Runnable {
    final Crittercism crittercism;

    NdkInstallTask(Crittercism crittercism) {
        this.crittercism = crittercism;
    }

    @Override
    public final void run() {
        // Catching Throwable keeps errors, not just exceptions, from escaping run.
        try {
            CrittercismNDK.installNdkLib(Crittercism.getInstance().getContext(), this.crittercism.ndkLibrary);
        } catch (Throwable e) {
            String message = "Exception installing ndk library: " + e.getClass().getName();
        }
    }
}
