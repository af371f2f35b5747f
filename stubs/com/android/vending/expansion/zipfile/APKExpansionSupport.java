// Stand-in for the APK expansion zip library: APKExpansionSupport finds the expansion files where
// the store puts them, <external storage>/Android/obb/<package>/, and opens them.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens main.<mainVersion>.<package>.obb, with patch.<patchVersion>.<package>.obb over it when
     * patchVersion is not 0 and that file is there. Throws if the storage is not mounted or the
     * main file is missing.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("External storage is not mounted");
        }
        String packageName = ctx.getPackageName();
        File expPath = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        File main = new File(expPath, "main." + mainVersion + "." + packageName + ".obb");
        if (!main.isFile()) {
            throw new FileNotFoundException("Expansion file not found: " + main);
        }
        ZipResourceFile zipFile = new ZipResourceFile(main);
        if (patchVersion != 0) {
            File patch = new File(expPath, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) {
                zipFile.addPatchFile(patch);
            }
        }
        return zipFile;
    }
}
