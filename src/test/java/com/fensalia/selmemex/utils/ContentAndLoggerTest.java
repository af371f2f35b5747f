/*
 * Robolectric tests of how the app loads its content and logs. After Host.prepare(), the app's
 * resource manager must serve XML structures, pictures, sounds, HTML and video from the expansion
 * file, byte for byte against the samples under src/main/expansion. AssetsResManager must find no
 * talk files in the assets. A CategoryListActivity started with no cached data must show the error
 * dialog, log an IOException and finish only once its button is pressed. Logger must prefix
 * messages with the caller's class and method and reindent XML at verbose and debug, and
 * DeviceChecker's thresholds are checked at their edges.
 */
package com.fensalia.selmemex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.CategoryListActivity;
import com.fensalia.selmemex.activities.DefaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class ContentAndLoggerTest {

    /**
     * The path is relative, so sample() only finds the files when the tests run with the module
     * folder as the working directory.
     */
    private static final String SAMPLE = "src/main/expansion/";

    private static byte[] sample(String path) throws Exception {
        return Files.readAllBytes(new File(SAMPLE + path).toPath());
    }

    /**
     * The stream is closed even when reading throws, so a failed assertion leaves no descriptor
     * open for later tests.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void expansionFileServesStructurePicturesSoundsAndHtml() throws Exception {
        Host.prepare();
        AbstractResManager manager = HoChunkApp.getInstance().getResManager();
        // Relies on Host.prepare() having run first, as both expansion tests call it before asking
        // the app for its manager.
        assertTrue(manager instanceof ExpansionResManager);

        Document talk = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(manager.getTalkFilesStructure());
        assertEquals("Animals", talk.getElementsByTagName("Category").item(0)
                .getAttributes().getNamedItem("name").getNodeValue());
        assertEquals(3, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(manager.getVideoCulturalNotesStructure()).getElementsByTagName("Video").getLength());

        // The picture is checked by its decoded size (128 by 96), and the cultural note picture by
        // its exact bytes.
        Bitmap dog = BitmapFactory.decodeStream(manager.getTalkFilesPicture("dog.png"));
        assertEquals(128, dog.getWidth());
        assertEquals(96, dog.getHeight());
        assertArrayEquals(sample("cultural_notes/images/river.png"),
                read(manager.getCulturalNotePicture("river.png")));

        AssetFileDescriptor sound = manager.getTalkFilesSoundFD("dog.wav");
        // The descriptor's length must equal the sample's whole byte count, so it covers exactly
        // the one entry and no more of the file.
        assertEquals(sample("talk_files/sounds/dog.wav").length, sound.getLength());
        assertArrayEquals(sample("talk_files/sounds/dog.wav"), read(sound.createInputStream()));
        assertArrayEquals(sample("cultural_notes/sounds/river.wav"),
                read(manager.getCulturalNoteSoundFD("river.wav").createInputStream()));
        assertArrayEquals(sample("talk_files/yes_no/yes.wav"),
                read(manager.getTalkFilesYesNoAudioFD("yes.wav").createInputStream()));

        // Compared as UTF-8 text, so getHtmlContent must decode the entry with the same charset.
        assertEquals(new String(sample("cultural_notes/html/dance.html"), "UTF-8"),
                manager.getHtmlContent("dance.html"));
    }

    @Test
    public void expansionVideoIsCopiedOnceThenReused() throws Exception {
        Host.prepare();
        AbstractResManager manager = HoChunkApp.getInstance().getResManager();
        String path = manager.getCulturalNoteVideoPath("dance.mp4");
        // The expected copy sits in the app's external files directory under the video's own name.
        File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dance.mp4");
        assertEquals(copy.getPath(), path);
        assertArrayEquals(sample("cultural_notes/videos/dance.mp4"), Files.readAllBytes(copy.toPath()));

        // Overwriting the copy and then asking again proves the second call reuses the file on
        // disk: a fresh copy would bring back the sample bytes instead of "kept".
        Files.write(copy.toPath(), "kept".getBytes("UTF-8"));
        assertEquals(path, manager.getCulturalNoteVideoPath("dance.mp4"));
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    public void assetsManagerReadsTheAssetsFolder() throws Exception {
        AssetsResManager manager = new AssetsResManager(RuntimeEnvironment.getApplication().getApplicationContext());
        // The content lives in the expansion file; the assets folder holds none of it.
        try {
            manager.getTalkFilesStructure();
            throw new AssertionError("no talk files in the assets");
        } catch (FileNotFoundException expected) {
        }
        // A video name without extension comes back as an android.resource URI; this is the exact
        // string expected.
        assertEquals("android.resource://com.selmemex.omahaandroid/0", manager.getCulturalNoteVideoPath("dance"));
    }

    @Test
    public void missingExpansionFileEndsInTheErrorDialog() throws Exception {
        // The data sets are cached across screens (and tests) in DefaultActivity's static fields.
        Field cached = DefaultActivity.class.getDeclaredField("mTalkFilesData");
        cached.setAccessible(true);
        cached.set(null, null);
        ActivityController<CategoryListActivity> screen = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class)).setup();
        CategoryListActivity activity = screen.get();
        // Runs the work posted to the main looper so that the load fails and the dialog is shown
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, error occurred when loading data", shadowOf(dialog).getMessage());
        boolean logged = false;
        // Passes if any error-level entry under Logger.TAG carries an IOException as its
        // throwable.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            logged |= item.type == Log.ERROR && item.throwable instanceof java.io.IOException;
        }
        assertTrue(logged);
        // The screen stays open until the positive button is clicked, and the click only takes
        // effect after the looper runs again.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The grid got no adapter, and the screen closes without one
        screen.destroy();
    }

    @Test
    public void loggerFormatsXmlWithTheCallerLocation() {
        // Clearing the log makes entries 0 to 3 the four calls below, in order.
        ShadowLog.clear();
        Logger.v("<?xml version=\"1.0\"?><Category name=\"Animals\"><Word name=\"dog\"/><Note>short</Note></Category>");
        String text = "a long note text that is far longer than forty characters and so goes on its own lines";
        Logger.d("<Note>" + text + "</Note>");
        Logger.i("<a><b/></a>");
        Logger.v("plain text");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.TAG);
        // Each message starts with "[Class:method:" and its prefix ends in "]: ", so indexOf plus
        // 3 gives the body alone.
        String at = "[ContentAndLoggerTest:loggerFormatsXmlWithTheCallerLocation:";
        assertEquals(Log.VERBOSE, logs.get(0).type);
        assertTrue(logs.get(0).msg.startsWith(at));
        // The XML declaration keeps its own line, each nesting level adds two spaces, and every
        // line ends with a newline; "short" (5 characters) stays inline.
        assertEquals("<?xml version=\"1.0\"?>\n"
                + "<Category name=\"Animals\">\n"
                + "  <Word name=\"dog\"/>\n"
                + "  <Note>short</Note>\n"
                + "</Category>\n", logs.get(0).msg.substring(logs.get(0).msg.indexOf("]: ") + 3));
        // Text longer than forty characters goes on its own indented lines; here it wraps after
        // "its ", and the trailing space is kept.
        assertEquals("<Note>\n"
                + "  a long note text that is far longer than forty characters and so goes on its \n"
                + "  own lines\n"
                + "</Note>\n", logs.get(1).msg.substring(logs.get(1).msg.indexOf("]: ") + 3));
        // info logs the message as it is
        assertTrue(logs.get(2).msg.endsWith("]: <a><b/></a>"));
        // Non-XML text is logged unchanged, even at verbose.
        assertTrue(logs.get(3).msg.endsWith("]: plain text"));
    }

    /**
     * Only width, height and density are set; all other DisplayMetrics fields keep their defaults.
     */
    private static DisplayMetrics metrics(int width, int height, float density) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = width;
        metrics.heightPixels = height;
        metrics.density = density;
        return metrics;
    }

    /**
     * Worked edges at density 2: 1000 by 1600 gives a smallest width of 500 dp, not above 500,
     * while 1002 gives 501. 1440 gives 720 dp, not above 720, while 1442 gives 721. The HD checks
     * use heightPixels itself, so 1402 by 2001 (701 dp, 2001 high) passes but 2001 by 1402 does
     * not. For 4:3, 2048/1536 is about 1.33 and passes, while 1800/1200 is exactly 1.5 and fails.
     */
    @Test
    public void deviceCheckerThresholds() {
        // 7 inch: smallest width above 500 dp; HD also more than 1800 pixels high.
        assertFalse(DeviceChecker.check7inchTablet(metrics(1000, 1600, 2f)));
        assertTrue(DeviceChecker.check7inchTablet(metrics(1600, 1002, 2f)));
        assertFalse(DeviceChecker.check7inchWithHD(metrics(1200, 1800, 2f)));
        assertTrue(DeviceChecker.check7inchWithHD(metrics(1200, 1801, 2f)));
        assertFalse(DeviceChecker.check7inchWithHD(metrics(1000, 1900, 2f)));
        // 10 inch: smallest width above 720 dp; HD above 700 dp and more than 2000 pixels high.
        assertFalse(DeviceChecker.check10inchTablet(metrics(1440, 2560, 2f)));
        assertTrue(DeviceChecker.check10inchTablet(metrics(2560, 1442, 2f)));
        assertFalse(DeviceChecker.check10inchWithHD(metrics(1400, 2560, 2f)));
        assertTrue(DeviceChecker.check10inchWithHD(metrics(1402, 2001, 2f)));
        assertFalse(DeviceChecker.check10inchWithHD(metrics(2001, 1402, 2f)));
        // 4:3 below a ratio of 1.5, either way round.
        assertTrue(DeviceChecker.is4to3AspectRatio(metrics(2048, 1536, 2f)));
        assertTrue(DeviceChecker.is4to3AspectRatio(metrics(1536, 2048, 2f)));
        assertFalse(DeviceChecker.is4to3AspectRatio(metrics(1200, 1800, 2f)));
    }
}
