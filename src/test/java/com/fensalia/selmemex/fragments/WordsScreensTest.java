/*
 * Drives the category grid, the category screen, word practice and the all-words search under
 * Robolectric, starting each screen from a plain intent with a category position where one is
 * needed. Before each test the access flag is set and the expansion archive prepared. A
 * file-descriptor transform then maps each data offset in that archive to its entry name, so a
 * player's source equals DataSource.toDataSource of a path such as "talk_files/sounds/dog.wav".
 * Pictures are checked pixel by pixel against the PNGs under src/main/expansion. Every activity
 * goes through start(), which drains the main looper before any assertion.
 */
package com.fensalia.selmemex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.AllWordsActivity;
import com.fensalia.selmemex.activities.CategoryActivity;
import com.fensalia.selmemex.activities.CategoryListActivity;
import com.fensalia.selmemex.activities.GamesListActivity;
import com.fensalia.selmemex.activities.QuizzesActivity;
import com.fensalia.selmemex.activities.WordPracticeActivity;
import com.fensalia.selmemex.data.Word;
import com.selmemex.omahaandroid.R;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Jobs 8 to 11: category grid, category screen, word practice and search. */
@RunWith(RobolectricTestRunner.class)
public class WordsScreensTest {

    /**
     * Runs before each test; the preference is committed before Host.prepare and before any
     * activity is built.
     */
    @Before
    public void returningUserWithContent() throws Exception {
        // The enter page's preference, as a returning user has it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("access_code_accepted", true).commit();
        File obb = Host.prepare();
        // The media player then names a sound by its entry in the expansion file.
        Map<Long, String> entries = new HashMap<>();
        // Each entry's data offset becomes a key and its name the value.
        try (ZipFile zip = ZipFile.builder().setFile(obb).get()) {
            for (ZipArchiveEntry e : Collections.list(zip.getEntries())) {
                entries.put(e.getDataOffset(), e.getName());
            }
        }
        // An offset missing from the map yields null, so only sources set at an entry's data start
        // carry a name.
        DataSource.setFileDescriptorTransform((fd, offset) -> entries.get(offset));
    }

    /**
     * Builds the activity through setup(), then drains the main looper so that work the screen
     * posts while starting has run before it is returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only when the view holds a BitmapDrawable whose bitmap equals, pixel for pixel, the PNG
     * at src/main/expansion plus the given path. An empty view or another kind of drawable gives
     * false rather than an exception.
     */
    private static boolean shows(ImageView view, String picture) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeFile("src/main/expansion/" + picture));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the English name, for example "dog", and gives the source the transform produces for
     * that clip's entry, "talk_files/sounds/dog.wav".
     */
    private static DataSource sound(String word) {
        return DataSource.toDataSource("talk_files/sounds/" + word + ".wav");
    }

    @Test
    public void categoryGridLoadsPicturesInBackgroundAndOpensTappedCategory() throws Exception {
        CategoryListActivity activity = start(CategoryListActivity.class, intent(CategoryListActivity.class));
        GridView grid = activity.findViewById(R.id.category_list);
        // The sample data has two categories: Animals at 0 and Food at 1.
        assertEquals(2, grid.getCount());
        assertEquals("Food", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_item_category_name)).getText());
        // The picture comes when the background load is done.
        ImageView food = grid.getChildAt(1).findViewById(R.id.iv_item_category_image);
        // Polls for up to 200 rounds of 10 ms, about two seconds. The sleep gives the background
        // load real time, and idle runs whatever it has posted to the main looper.
        for (int i = 0; i < 200 && !shows(food, "talk_files/images/food.png"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(shows(food, "talk_files/images/food.png"));
        // By then the first cell's picture has loaded too.
        assertTrue(shows(grid.getChildAt(0).findViewById(R.id.iv_item_category_image), "talk_files/images/animals.png"));

        // Clicks position 1 with id 1; the started intent must name the category screen and carry
        // position 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("category_pos", -1));
    }

    @Test
    public void categoryScreenShowsCategoryAndLeadsToGamesPracticeAndQuizzes() {
        // Opened directly on category 1, the screen must show Food's name and picture.
        Activity activity = start(CategoryActivity.class, intent(CategoryActivity.class).putExtra("category_pos", 1));
        assertEquals("Food", text(activity, R.id.tv_category_name));
        assertTrue(shows(activity.findViewById(R.id.iv_category_image), "talk_files/images/food.png"));

        // Parallel arrays: each button and the screen it must start, with the category position
        // passed on each time.
        int[] buttons = {R.id.ib_category_game, R.id.ib_category_learn, R.id.ib_category_quizzes};
        Class<?>[] screens = {GamesListActivity.class, WordPracticeActivity.class, QuizzesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("category_pos", -1));
        }
    }

    @Test
    public void wordPracticeFlipsPicturePlaysSoundWrapsAndHidesEnglish() {
        FragmentActivity activity = start(WordPracticeActivity.class,
                intent(WordPracticeActivity.class).putExtra("category_pos", 0));
        WordPracticeFragment fragment = (WordPracticeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frag_word_practice);
        ListView list = activity.findViewById(R.id.lv_word_practice_words);
        ViewFlipper flipper = activity.findViewById(R.id.vf_word_practice_content);
        assertEquals("Animals", text(activity, R.id.tv_header_title));
        // Category 0 has eight words. The first, tavi, is shown on opening, with its picture in
        // the flipper's second image view.
        assertEquals(8, list.getCount());
        assertEquals("tavi", text(activity, R.id.tv_word_practice_translation));
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(shows(activity.findViewById(R.id.iv_2_word_practice_content), "talk_files/images/dog.png"));

        // Tapping the last row, position 7, shows lisko, switches to the other image view and
        // loads the deer sound; the flipper alternates between its two views from word to word.
        list.performItemClick(null, 7, 7);
        assertEquals("lisko", text(activity, R.id.tv_word_practice_translation));
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(shows(activity.findViewById(R.id.iv_1_word_practice_content), "talk_files/images/deer.png"));
        assertEquals(sound("deer"), shadowOf(fragment.mPlayer).getDataSource());

        // Next from the last word wraps round to the first, tavi, and plays the dog sound.
        activity.findViewById(R.id.ibtn_word_practice_next_btn).performClick();
        assertEquals("tavi", text(activity, R.id.tv_word_practice_translation));
        assertEquals(sound("dog"), shadowOf(fragment.mPlayer).getDataSource());
        assertTrue(shadowOf(fragment.mPlayer).isReallyPlaying());

        View hide = activity.findViewById(R.id.ibtn_word_practice_hide_btn);
        // After a tap, the hide button's background becomes the show_en drawable, and each row
        // keeps its translation while its English name is set to GONE.
        hide.performClick();
        idle();
        assertEquals(R.drawable.show_en, shadowOf(hide.getBackground()).getCreatedFromResId());
        View row = list.getChildAt(0);
        assertEquals("tavi", ((TextView) row.findViewById(R.id.tv_item_category_word_translation)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.tv_item_category_word_name).getVisibility());
    }

    @Test
    public void wordPracticeRecordsStopsAndPlaysBack() throws Exception {
        FragmentActivity activity = start(WordPracticeActivity.class,
                intent(WordPracticeActivity.class).putExtra("category_pos", 0));
        WordPracticeFragment fragment = (WordPracticeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frag_word_practice);
        // With nothing recorded yet, play only shows the not-found toast.
        activity.findViewById(R.id.ibtn_word_practice_play_btn).performClick();
        assertEquals(activity.getString(R.string.word_practice_record_not_found), ShadowToast.getTextOfLatestToast());

        // Without the permission the record button asks for it; a refusal offers the settings.
        activity.findViewById(R.id.ibtn_word_practice_record_btn).performClick();
        // The first permission asked for is RECORD_AUDIO. The shadow only records the request, so
        // the test delivers the refusal itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to open setting?", shadowOf(dialog).getMessage());
        // The negative button turns down the offer to open the settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // With both permissions granted up front, the next press on record starts recording
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ibtn_word_practice_record_btn).performClick();
        idle();
        ShadowMediaRecorder recorder = shadowOf(fragment.mVoiceRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_word_practice_stop_record_btn).getVisibility());
        // What the microphone took lies in the recorder's file.
        Files.write(new File(recorder.getOutputPath()).toPath(), new byte[]{1});

        // Stop releases the recorder, hides the progress, brings the record button back and plays
        // the file just written; the play button afterwards plays it again.
        activity.findViewById(R.id.ibtn_word_practice_stop_record_btn).performClick();
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_word_practice_record_btn).getVisibility());
        assertEquals(DataSource.toDataSource(recorder.getOutputPath()), shadowOf(fragment.mPlayer).getDataSource());
        assertTrue(shadowOf(fragment.mPlayer).isReallyPlaying());
        activity.findViewById(R.id.ibtn_word_practice_play_btn).performClick();
        assertTrue(shadowOf(fragment.mPlayer).isReallyPlaying());
    }

    @Test
    public void searchFiltersClearsJumpsByLetterAndPlaysTappedWord() {
        // Both categories together give 16 words, listed from "apple"; the letter index has nine
        // views, with D the fourth.
        FragmentActivity activity = start(AllWordsActivity.class, intent(AllWordsActivity.class));
        AllWordsFragment fragment = (AllWordsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frag_all_words);
        ListView list = activity.findViewById(R.id.lv_all_words);
        LinearLayout index = activity.findViewById(R.id.index_layout);
        assertEquals(16, list.getCount());
        assertEquals("apple", ((Word) list.getItemAtPosition(0)).getName());
        assertEquals(9, index.getChildCount());
        assertEquals("D", ((TextView) index.getChildAt(3)).getText());

        // A touch on the letter D scrolls the list to the first word with D.
        long now = SystemClock.uptimeMillis();
        // The touch lands on the vertical middle of the D view, in the index layout's own
        // coordinates because the event is dispatched to that layout; x=5 only has to fall inside
        // it.
        float y = index.getChildAt(3).getTop() + index.getChildAt(3).getHeight() / 2f;
        // A single ACTION_DOWN, with both its down time and event time set to now, is enough to
        // move the list.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        // Seven words come before the first D word, so that word becomes the first visible row.
        assertEquals(7, list.getFirstVisiblePosition());

        EditText box = activity.findViewById(R.id.et_all_words_search_box);
        // The uppercase query "DO" leaves one match, the word whose translation is tavi and whose
        // sound is dog, and text in the box shows the clear icon.
        box.setText("DO");
        idle();
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_clear_icon_search_fragment).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("tavi", text(activity, R.id.tv_all_words_translation));
        assertEquals(sound("dog"), shadowOf(fragment.mPlayer).getDataSource());

        // Clearing empties the box, brings back all 16 words and sets the icon to INVISIBLE rather
        // than GONE.
        activity.findViewById(R.id.iv_clear_icon_search_fragment).performClick();
        idle();
        assertEquals("", box.getText().toString());
        assertEquals(16, list.getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_clear_icon_search_fragment).getVisibility());
    }
}
