package com.fensalia.selmemex;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part of a run, what the store and the phone do before the app starts: the external
 * storage is mounted, the main expansion file that the build packed lies where the store delivers
 * it, and the media player takes any source (each plays for a second).
 */
public final class Host {

    public static final String PACKAGE = "com.selmemex.omahaandroid";

    private Host() {
    }

    public static File prepare() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE);
        obbDir.mkdirs();
        File obb = new File(obbDir, "main." + AppConfig.EXPANSION_VERSION + "." + PACKAGE + ".obb");
        Files.copy(new File(System.getProperty("expansion.file")).toPath(), obb.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return obb;
    }
}
