/*
 * Drives the cultural notes screens through Robolectric, from the menu to the audio, video and
 * image lists, from a tapped row to its note screen, and from a note to its full-screen view. Each
 * step checks the started intent's class and position extra, then builds that screen from the same
 * intent and checks its label, web view text, picture, media player or video view. Media comes
 * from the expansion zip that Host.prepare returns, and the tests read that zip directly to
 * compare byte offsets, decoded images and copied video bytes. Work posted to the paused main
 * looper runs only when idle or idleFor is called.
 */
package com.fensalia.selmemex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.AudioCulturalNotesActivity;
import com.fensalia.selmemex.activities.AudioCulturalNotesListActivity;
import com.fensalia.selmemex.activities.CulturalNotesActivity;
import com.fensalia.selmemex.activities.ImagesCulturalNotesActivity;
import com.fensalia.selmemex.activities.ImagesCulturalNotesFullScreen;
import com.fensalia.selmemex.activities.ImagesCulturalNotesListActivity;
import com.fensalia.selmemex.activities.VideoCulturalNotesActivity;
import com.fensalia.selmemex.activities.VideoCulturalNotesFullScreen;
import com.fensalia.selmemex.activities.VideoCulturalNotesListActivity;
import com.fensalia.selmemex.activities.YouTobeActivity;
import com.selmemex.omahaandroid.R;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CulturalNotesTest {

    /**
     * Expansion zip returned by Host.prepare; entry and the audio test open it to read what the
     * screens should show.
     */
    private File obb;

    @Before
    public void setUp() throws Exception {
        obb = Host.prepare();
        // A returning user has passed the enter page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("access_code_accepted", true).commit();
    }

    /**
     * Runs every task now due on the main looper without moving the clock, so posted loads and
     * dialog handling take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent the activity started and checks its target class; if nothing was
     * started, the null intent makes the test fail here.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the data of the last loadDataWithBaseURL call on that WebView, which is where the
     * note text is checked.
     */
    private static String html(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the row showing the name and returns the intent it starts. */
    private static Intent tapRow(Activity list, int fragmentId, String name, Class<?> expected) {
        // The list fragment's root view is the ListView itself; the row is found by its visible
        // text and clicked as a user tap would be.
        ListView lv = (ListView) ((FragmentActivity) list).getSupportFragmentManager()
                .findFragmentById(fragmentId).getView();
        int row = shadowOf(lv).findIndexOfItemContainingText(name);
        shadowOf(lv).performItemClick(row);
        return next(list, expected);
    }

    /**
     * Reads a whole zip entry into memory; try-with-resources closes the zip afterwards.
     */
    private byte[] entry(String path) throws Exception {
        try (ZipFile zip = ZipFile.builder().setFile(obb).get()) {
            return zip.getInputStream(zip.getEntry(path)).readAllBytes();
        }
    }

    @Test
    public void menuOpensEachList() {
        // setup runs create, start and resume, so the click listeners are in place before the
        // taps.
        Activity menu = Robolectric.buildActivity(CulturalNotesActivity.class).setup().get();
        assertEquals("Cultural Notes", text(menu, R.id.tv_header_title));
        menu.findViewById(R.id.tv_language_audio).performClick();
        next(menu, AudioCulturalNotesListActivity.class);
        menu.findViewById(R.id.ibtn_language_video).performClick();
        next(menu, VideoCulturalNotesListActivity.class);
        menu.findViewById(R.id.tv_language_images).performClick();
        next(menu, ImagesCulturalNotesListActivity.class);
    }

    @Test
    public void audioNoteShowsPictureWordsAndPlaysItsSound() throws Exception {
        // Turns every file descriptor handed to a player into "offset N", so the player's data
        // source tells which part of the zip it plays.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects a shadow for every MediaPlayer created, so the last one in the list is the
        // player the note screen made most recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity list = Robolectric.buildActivity(AudioCulturalNotesListActivity.class).setup().get();
        Intent open = tapRow(list, R.id.frag_audio_cultural_notes_list, "River story", AudioCulturalNotesActivity.class);
        // The "River story" row sits at position 1 of the audio list.
        assertEquals(1, open.getIntExtra("audio_notes_pos", -1));

        ActivityController<AudioCulturalNotesActivity> screen =
                Robolectric.buildActivity(AudioCulturalNotesActivity.class, open).setup();
        Activity note = screen.get();
        // Lets the note's posted work run so the label, text, picture and player are set before
        // the checks.
        idle();
        assertEquals("River story", text(note, R.id.tv_label_audio_cultural_notes));
        assertTrue(html(note, R.id.wv_words_audio_cultural_notes).contains("how the river found its way"));
        assertNotNull(((ImageView) note.findViewById(R.id.iv_audio_cultural_notes)).getDrawable());
        long offset;
        try (ZipFile zip = ZipFile.builder().setFile(obb).get()) {
            // getDataOffset is where the entry's bytes start inside the zip; the player must have
            // been given that offset, as traced through the transform above.
            offset = zip.getEntry("cultural_notes/sounds/river.wav").getDataOffset();
        }
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("offset " + offset), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        TextView button = note.findViewById(R.id.media_pause);
        // The media button shows "Pause" while playing and switches its label on each click.
        assertEquals("Pause", button.getText().toString());
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("Play", button.getText().toString());
        // A note the user paused is not opened again on return.
        int count = players.size();
        // A pause and resume cycle must not create another player while the note is paused.
        screen.pause().resume();
        idle();
        assertEquals(count, players.size());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Played to its end, the note opens again on return and lets the old player go.
        button.performClick();
        // Resuming playback and moving the clock two seconds lets the sound reach its end before
        // the next return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause().resume();
        idle();
        // After completion and a return, the first player has been taken to END, and the destroy
        // below must end the newest player as well.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void imageNoteOpensZoomablePicture() throws Exception {
        Activity list = Robolectric.buildActivity(ImagesCulturalNotesListActivity.class).setup().get();
        Intent open = tapRow(list, R.id.frag_images_cultural_notes_list, "Summer camp", ImagesCulturalNotesActivity.class);
        Activity note = Robolectric.buildActivity(ImagesCulturalNotesActivity.class, open).setup().get();
        assertEquals("Summer camp", text(note, R.id.tv_label_images_cultural_notes));
        assertTrue(html(note, R.id.wv_words_images_cultural_notes).contains("families camped"));
        assertNotNull(((ImageView) note.findViewById(R.id.iv_images_cultural_notes)).getDrawable());

        // Tapping the note picture starts the full-screen screen with the same position, 1.
        note.findViewById(R.id.iv_images_cultural_notes).performClick();
        Intent full = next(note, ImagesCulturalNotesFullScreen.class);
        assertEquals(1, full.getIntExtra("images_notes_pos", -1));
        Activity screen = Robolectric.buildActivity(ImagesCulturalNotesFullScreen.class, full).setup().get();
        idle();
        // The zoomable picture is the first child of the layout container.
        ImageView picture = (ImageView) ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0);
        // The image is decoded straight from the zip so its width can be compared with the bitmap
        // the full-screen view shows.
        Bitmap expected = BitmapFactory.decodeStream(new ByteArrayInputStream(entry("cultural_notes/images/camp.png")));
        assertEquals(expected.getWidth(), ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // Giving the view a 400 by 400 size lets the touch handling compute a matrix before the
        // pinch.
        picture.layout(0, 0, 400, 400);
        float before = scale(picture);
        pinch(picture);
        assertTrue(scale(picture) > before);
    }

    /**
     * Element 0 of the 3 by 3 matrix values is the horizontal scale, which grows when the picture
     * is zoomed in.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[0];
    }

    /**
     * Simulates two fingers on the line y = 200: the first goes down at x = 180, the second at x =
     * 220, then they spread to gaps of 100, 200 and 300 pixels, with events 20 ms apart.
     */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        int[][] steps = {{180, 220}, {150, 250}, {100, 300}, {50, 350}};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 200, 0));
        for (int s = 0; s < steps.length; s++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[s][i];
                coords[i].y = 200;
            }
            // The first step reports the second finger going down by putting pointer index 1 into
            // the action; later steps are moves of both fingers.
            int action = s == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The trailing arguments set meta state and buttons to 0, x and y precision to 1, and
            // device, edge flags, source and flags to 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (s + 1), action, 2, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void videoListOpensNoteAndFullScreenShowsCopiedVideo() throws Exception {
        Activity list = Robolectric.buildActivity(VideoCulturalNotesListActivity.class).setup().get();
        Intent open = tapRow(list, R.id.frag_video_cultural_notes_list, "Spring dance", VideoCulturalNotesActivity.class);
        // "Spring dance" is the first row of the video list, position 0.
        assertEquals(0, open.getIntExtra("video_notes_pos", -1));

        // What the note screen's full-screen switch hands on: the note, the position, not playing.
        HoChunkApp.sVideoCulturalNotesPlayingPosition = 500;
        // With the saved playing flag false, the full-screen screen should seek to the saved
        // position and not start playing.
        HoChunkApp.sVideoCulturalNotesPlayingState = false;
        // The intent is built by hand with only the position, as the static fields already hold
        // the playback state.
        Intent full = new Intent(list, VideoCulturalNotesFullScreen.class).putExtra("video_notes_pos", 0);
        Activity screen = Robolectric.buildActivity(VideoCulturalNotesFullScreen.class, full).setup().get();
        // The full-screen screen copies the video entry out of the zip into the app's external
        // files folder under its file name; the bytes must match exactly.
        File copy = new File(screen.getExternalFilesDir(null), "dance.mp4");
        assertArrayEquals(entry("cultural_notes/videos/dance.mp4"), Files.readAllBytes(copy.toPath()));
        VideoView view = screen.findViewById(R.id.vv_full_screen);
        ShadowVideoView video = shadowOf(view);
        assertEquals(copy.getPath(), video.getVideoURIString());
        // The shadow video view never prepares by itself, so the prepared callback is fired by
        // hand to trigger the seek.
        video.getOnPreparedListener().onPrepared(null);
        idle();
        assertEquals(500, view.getCurrentPosition());
        assertTrue(video.getCurrentVideoState() != ShadowVideoView.START);
        // The header's left button closes the full-screen screen.
        screen.findViewById(R.id.btn_header_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoNotePlaysInlineAndSwitchesToFullScreen() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so the note's background work is done
        // by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoCulturalNotesActivity.class)
                .putExtra("video_notes_pos", 0);
        Activity note = Robolectric.buildActivity(VideoCulturalNotesActivity.class, open).setup().get();
        idle();
        assertEquals("Spring dance", text(note, R.id.tv_label_video_cultural_notes));
        assertTrue(html(note, R.id.wv_words_video_cultural_notes).contains("dance held each spring"));
        ShadowVideoView video = shadowOf((VideoView) note.findViewById(R.id.vv_video_cultural_notes));
        // The inline player uses the same copied file as the full-screen screen.
        assertEquals(new File(note.getExternalFilesDir(null), "dance.mp4").getPath(), video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);
        idle();
        // Once prepared, the inline video starts playing; the media button then pauses it and
        // changes its label to "Play".
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        note.findViewById(R.id.media_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals("Play", text(note, R.id.media_pause));

        // The full-screen button hands on the same position and closes the note screen.
        note.findViewById(R.id.media_fullscreen).performClick();
        Intent full = next(note, VideoCulturalNotesFullScreen.class);
        assertEquals(0, full.getIntExtra("video_notes_pos", -1));
        assertTrue(note.isFinishing());
    }

    @Test
    public void videoNoteLinksOpenYouTubeOrBrowser() {
        // The note at position 1 holds a video link, so opening it starts the player screen with
        // the full watch address in the "youtobe_video_id" extra and finishes at once.
        Intent song = new Intent(RuntimeEnvironment.getApplication(), VideoCulturalNotesActivity.class)
                .putExtra("video_notes_pos", 1);
        Activity note = Robolectric.buildActivity(VideoCulturalNotesActivity.class, song).setup().get();
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk",
                next(note, YouTobeActivity.class).getStringExtra("youtobe_video_id"));
        assertTrue(note.isFinishing());

        // Copies the intent and replaces the position; the note at position 2 holds a plain web
        // link and is opened with ACTION_VIEW instead.
        Intent web = new Intent(song).putExtra("video_notes_pos", 2);
        note = Robolectric.buildActivity(VideoCulturalNotesActivity.class, web).setup().get();
        Intent browse = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/", browse.getDataString());
        assertTrue(note.isFinishing());
    }

    @Test
    public void noteScreensWithoutPositionShowErrorAndGoBack() {
        // Each screen here reads a position extra; built from an intent without one, each must
        // show the error dialog.
        Class<?>[] screens = {AudioCulturalNotesActivity.class, ImagesCulturalNotesActivity.class,
                VideoCulturalNotesActivity.class, ImagesCulturalNotesFullScreen.class,
                VideoCulturalNotesFullScreen.class};
        for (Class<?> type : screens) {
            // Each screen is created without extras, then paused before the dialog is looked up.
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().pause().get();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The class name is passed as the assertion message so a failure shows which screen
            // broke.
            assertTrue(type.getSimpleName(), shadowOf(dialog).getMessage().toString().startsWith("Sorry, error occurred"));
            // The dialog's positive button must finish the screen once its click has been handled.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
