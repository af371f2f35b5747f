/*
 * Drives the quizzes menu and the reading and speaking quizzes under Robolectric. Each quiz
 * activity is started from the intent the menu itself emits, so the category extra travels the
 * real route. setUp prepares the expansion archive and names every file-descriptor media source by
 * its data offset; sound() rebuilds that name from the zip entry, so player assertions pin the
 * exact clip. The reading test keeps the expected score alongside its taps. The speaking test
 * pages through words, records with granted permissions, and marks words known or unknown until a
 * repeat round and a finish.
 */
package com.fensalia.selmemex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.QuizzesActivity;
import com.fensalia.selmemex.activities.QuizzesReadingActivity;
import com.fensalia.selmemex.activities.QuizzesSpeakingActivity;
import com.fensalia.selmemex.andengine.QuizzesListeningActivity;
import com.selmemex.omahaandroid.R;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuizzesTest {

    /** The words of the first sample category (Animals): translation to English name. */
    private static final Map<String, String> ANIMALS = new HashMap<>();

    static {
        // A flat list read two at a time: an even index holds the quiz word and the next odd index
        // its English name, so 16 strings give 8 entries. The English name picks both the PNG and
        // the WAV, and the size, 8, sets how many rounds the reading loop runs.
        String[] pairs = {"tavi", "dog", "misu", "cat", "koren", "horse", "pilu", "bird", "sela", "fish",
                "boruk", "bear", "vanta", "wolf", "lisko", "deer"};
        for (int i = 0; i < pairs.length; i += 2) {
            ANIMALS.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * The archive returned by Host.prepare, reopened by sound() to look up entry offsets.
     */
    private File obb;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh Host.prepare result, kept in obb for sound().
        obb = Host.prepare();
        // The media player is handed an offset into the expansion file; name each source by it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
    }

    /** The quizzes menu as the category screen opens it, and the quiz intent a tap there starts. */
    private static Intent fromMenu(Intent menuIntent, int buttonId) {
        // A new menu for each call; setup() takes it through create, start and resume, so the
        // button is laid out and clickable.
        QuizzesActivity menu = Robolectric.buildActivity(QuizzesActivity.class, menuIntent).setup().get();
        menu.findViewById(buttonId).performClick();
        // This is null when the click starts nothing, which is what
        // menuWithoutCategoryStartsNoQuiz checks.
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * The intent the category screen would send: the menu class in the app package, with the
     * category index under "category_pos". In the sample data 0 is Animals and 1 is Food.
     */
    private static Intent menuFor(int categoryPos) {
        return new Intent().setClassName(Host.PACKAGE, QuizzesActivity.class.getName())
                .putExtra("category_pos", categoryPos);
    }

    /**
     * Moves the main looper's clock forward by millis and runs each task that falls due in that
     * window; for example, idle(1100) runs anything posted with a delay of up to 1.1 s.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Rebuilds the name the transform gives a sound from the byte offset of the entry's data
     * inside the archive. The result equals the player's source only when the player was set to
     * that very entry.
     */
    private DataSource sound(String path) throws Exception {
        try (ZipFile zip = new ZipFile(obb)) {
            return DataSource.toDataSource("offset " + zip.getEntry(path).getDataOffset());
        }
    }

    /**
     * Decodes the PNG for an English name straight from the source tree, with the path relative to
     * the working directory, so sameAs can compare it pixel by pixel with what an ImageView shows.
     */
    private static Bitmap picture(String name) throws Exception {
        try (FileInputStream in = new FileInputStream("src/main/expansion/talk_files/images/" + name + ".png")) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
     * id is not in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensEachQuizForItsCategory() {
        // Parallel arrays: index i pairs a menu button with the quiz class it must start.
        int[] buttons = {R.id.tv_quizzes_listening, R.id.tv_quizzes_reading, R.id.tv_quizzes_speaking};
        Class<?>[] quizzes = {QuizzesListeningActivity.class, QuizzesReadingActivity.class, QuizzesSpeakingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Category 1 goes in and must come out: the quiz receives the same position the menu
            // got.
            Intent quiz = fromMenu(menuFor(1), buttons[i]);
            assertEquals(quizzes[i].getName(), quiz.getComponent().getClassName());
            assertEquals(1, quiz.getIntExtra("category_pos", -1));
        }
    }

    @Test
    public void menuWithoutCategoryStartsNoQuiz() {
        // The same menu intent without the "category_pos" extra; none of the three buttons may
        // then start anything.
        Intent noCategory = new Intent().setClassName(Host.PACKAGE, QuizzesActivity.class.getName());
        for (int button : new int[]{R.id.tv_quizzes_listening, R.id.tv_quizzes_reading, R.id.tv_quizzes_speaking}) {
            assertNull(fromMenu(noCategory, button));
        }
    }

    @Test
    public void readingQuizScoresPicksAndEndsWithScore() throws Exception {
        // The quiz starts from the intent the menu produced, so it gets category 0, the animals.
        Intent intent = fromMenu(menuFor(0), R.id.tv_quizzes_reading);
        QuizzesReadingActivity quiz = Robolectric.buildActivity(QuizzesReadingActivity.class, intent).setup().get();
        // The fragment is kept to reach its mPlayer, whose source the shadow reports after each
        // pick.
        QuizzesReadingFragment fragment = (QuizzesReadingFragment) quiz.getSupportFragmentManager()
                .findFragmentById(R.id.frag_content);
        assertEquals("Reading Quiz", text(quiz, R.id.tv_header_title));
        assertEquals("0", text(quiz, R.id.btn_header_score));
        View root = quiz.findViewById(R.id.frag_content);
        // The score the header should show, updated beside each tap. With 8 words, the first round
        // takes a wrong pick then a right one (0-1 clamps to 0, then +5 gives 5). The second does
        // the same (5-1=4, then +5 gives 9). The next five add 5 each, up to 34. The last takes
        // three misses, 34-3=31, which the result view must show.
        int expected = 0;
        for (int word = 0; word < ANIMALS.size(); word++) {
            // The current word's picture; the right option is the one whose English name's PNG
            // matches it pixel for pixel.
            Bitmap shown = ((BitmapDrawable) ((ImageView) quiz.findViewById(R.id.is_quizzes_content)).getDrawable()).getBitmap();
            TextView right = null;
            TextView wrong = null;
            // Four options tagged "0" to "3". After the scan, right holds the single match and
            // wrong holds the last non-matching option.
            for (int slot = 0; slot < 4; slot++) {
                TextView option = (TextView) root.findViewWithTag(String.valueOf(slot));
                if (picture(ANIMALS.get(option.getText().toString())).sameAs(shown)) {
                    right = option;
                } else {
                    wrong = option;
                }
            }
            if (word == ANIMALS.size() - 1) { // three misses on the last word lead to the result
                // slot advances on every pass, but misses counts only clicks on options other than
                // right. With one right answer among four slots, the loop stops after the three
                // wrong ones.
                for (int slot = 0, misses = 0; misses < 3; slot++) {
                    View option = root.findViewWithTag(String.valueOf(slot));
                    if (option != right) {
                        option.performClick();
                        misses++;
                    }
                }
                // Gives the work that follows the third miss time to run, so the result is showing
                // when the loop is left.
                idle(1100);
                // The three misses are applied at once, with the same floor at 0; for example, 34
                // becomes 31.
                expected = Math.max(0, expected - 3);
                break;
            }
            if (word < 2) { // a wrong pick: the "no" sound, red, one point off but never below 0
                wrong.performClick();
                expected = Math.max(0, expected - 1);
                assertEquals(Color.RED, ((ColorDrawable) wrong.getBackground()).getColor());
                // The player's source is compared by data offset, which shows that the "no" clip
                // from the archive was loaded.
                assertEquals(sound("talk_files/yes_no/no.wav"), shadowOf(fragment.mPlayer).getDataSource());
                assertEquals(String.valueOf(expected), text(quiz, R.id.btn_header_score));
            }
            // Every word before the last gets a right pick, and on the first two words it comes
            // after the wrong one.
            right.performClick();
            expected += 5;
            // Green marks the right option, where a wrong one turns red.
            assertEquals(Color.parseColor("#37b211"), ((ColorDrawable) right.getBackground()).getColor());
            assertEquals(sound("talk_files/sounds/" + ANIMALS.get(right.getText().toString()) + ".wav"),
                    shadowOf(fragment.mPlayer).getDataSource());
            assertEquals(String.valueOf(expected), text(quiz, R.id.btn_header_score));
            idle(1100); // the word's sound ends, then the next word or the result
        }
        // The final score is read from the result view, not from the header.
        assertEquals(String.valueOf(expected), text(quiz, R.id.tv_quizzes_scores));
    }

    @Test
    public void speakingQuizPagesRecordsMarksAndRepeats() throws Exception {
        // Enters the speaking quiz through the menu with category 0, the eight animals.
        Intent intent = fromMenu(menuFor(0), R.id.tv_quizzes_speaking);
        QuizzesSpeakingActivity quiz = Robolectric.buildActivity(QuizzesSpeakingActivity.class, intent).setup().get();
        QuizzesSpeakingFragment fragment = (QuizzesSpeakingFragment) quiz.getSupportFragmentManager()
                .findFragmentById(R.id.frag_quizzes_speaking);
        ViewPager pager = (ViewPager) quiz.findViewById(R.id.vp_pager);
        assertEquals("Speaking Quiz", text(quiz, R.id.tv_header_title));
        // One page for each word of the category.
        assertEquals(8, pager.getAdapter().getCount());
        String first = fragment.mWord.getTranslation();
        // Page 0's translation view must show the fragment's current word, and its picture must be
        // that word's PNG.
        assertEquals(first, ((TextView) pager.getChildAt(0).findViewById(R.id.tv_quizzes_speaking_translation)).getText().toString());
        assertTrue(picture(ANIMALS.get(first)).sameAs(((BitmapDrawable) ((ImageView) pager.getChildAt(0)
                .findViewById(R.id.iv_quizzes_speaking_picture)).getDrawable()).getBitmap()));

        // The sound button loads the current word's clip from the archive into the fragment's
        // player.
        quiz.findViewById(R.id.iv_quizzes_sound).performClick();
        assertEquals(sound("talk_files/sounds/" + ANIMALS.get(first) + ".wav"), shadowOf(fragment.mPlayer).getDataSource());

        // Next moves the pager one page and prev brings it back; the fragment's current word
        // follows the page.
        quiz.findViewById(R.id.tv_quizzes_slide_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        quiz.findViewById(R.id.tv_quizzes_slide_prev).performClick();
        assertEquals(first, fragment.mWord.getTranslation());

        // Record: the permissions are asked for, granted, and recording starts.
        quiz.findViewById(R.id.iv_quizzes_record).performClick();
        // Robolectric only records the request, so the test grants the permissions and delivers
        // the result itself, using the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(quiz).getLastRequestedPermission();
        String[] wanted = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(wanted), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        quiz.onRequestPermissionsResult(request.requestCode, wanted,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work that the granted result posted, which brings up the recording dialog.
        idle(100);
        AlertDialog recording = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        assertEquals("Recording…", shadowOf(recording).getTitle().toString());
        // The path the fragment's recorder was told to write to.
        String take = shadowOf(fragment.mVoiceRecorder).getOutputPath();
        // Robolectric's recorder writes nothing: the take is put where the recorder was told to write it.
        new FileOutputStream(take).close();
        // The positive button ends the recording. After the looper runs, the dialog is gone and
        // the player holds the recorded file as its source.
        recording.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(recording.isShowing());
        assertEquals(DataSource.toDataSource(take), shadowOf(fragment.mPlayer).getDataSource());

        // Marks: the first word is not known, the rest are; at the end the unknown one comes again.
        quiz.findViewById(R.id.iv_quizzes_speaking_uncheck).performClick();
        // After the uncheck on page 0, each mark moves the pager on one page, so before each click
        // the pager stands at page; the check on page 7 ends the round.
        for (int page = 1; page < 8; page++) {
            assertEquals(page, pager.getCurrentItem());
            quiz.findViewById(R.id.iv_quizzes_speaking_check).performClick();
        }
        // The last mark brings up the repeat question. Yes starts a round with only the word
        // marked unknown, so the adapter holds one page and it is the first word.
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to go through the words again?", shadowOf(repeat).getMessage().toString());
        repeat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(first, fragment.mWord.getTranslation());

        // Marking that lone word known leaves nothing to repeat, and confirming the closing dialog
        // finishes the activity.
        quiz.findViewById(R.id.iv_quizzes_speaking_check).performClick();
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There are no more words.", shadowOf(end).getMessage().toString());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(quiz.isFinishing());
    }
}
