/*
 * Plays a whole listening quiz end to end. The test opens the quizzes menu for category 0 and
 * follows its intent into the listening quiz. Then, for six rounds, playedWord finds which word's
 * sound the media player was given by matching entry offsets in the expansion zip, and pickPicture
 * touches the slot showing that word's picture. Each round is checked against the score text.
 * After the rounds, the test checks the result layout, the emailed score text and the intent back
 * to the menu. Every wait runs on Robolectric's clock, so the idle durations set the timing.
 */
package com.fensalia.selmemex.andengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.QuizzesActivity;
import com.selmemex.omahaandroid.R;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuizzesListeningActivityTest {

    /**
     * The candidate words; the played word must be one of them, or playedWord fails.
     */
    private static final String[] ANIMALS = {"dog", "cat", "horse", "bird", "fish", "bear", "wolf", "deer"};
    /**
     * The four picture slots searched for the matching picture.
     */
    private static final int[] SLOTS = {R.id.iv_quizzes_image_left_top, R.id.iv_quizzes_image_left_bottom,
            R.id.iv_quizzes_image_right_top, R.id.iv_quizzes_image_right_bottom};

    @Test
    public void rightPictureScoresAndResultSendsScore() throws Exception {
        File obb = Host.prepare();
        // The media player is told an offset into the expansion file; name each source by it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        Intent menuIntent = new Intent().setClassName(Host.PACKAGE, QuizzesActivity.class.getName())
                .putExtra("category_pos", 0);
        QuizzesActivity menu = Robolectric.buildActivity(QuizzesActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.tv_quizzes_listening).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        QuizzesListeningActivity quiz = Robolectric.buildActivity(QuizzesListeningActivity.class, intent).setup().get();
        assertEquals("Listening Quiz", ((TextView) quiz.findViewById(R.id.tv_header_title)).getText().toString());
        idle(7000); // splash, tutorial, the first word's sound, touch released
        for (int round = 1; round <= 6; round++) {
            String word = playedWord(obb, quiz);
            // The first picture is dragged down to the monster, which eats it; the others are tapped.
            pickPicture(quiz, word, round == 1);
            // Round 1 ends with a drag and gets a longer wait (4600 ms, against 2600 ms) before
            // the score is read.
            idle(round == 1 ? 4600 : 2600);
            // Five points per round: after round 3 the score reads "15".
            assertEquals(String.valueOf(5 * round), ((TextView) quiz.findViewById(R.id.tv_game_score)).getText().toString());
            // Time for the next round to start and give the player its sound.
            idle(4500);
        }
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.score_result_layout).getVisibility());
        // 6 rounds × 5 points = 30.
        assertEquals("30", ((TextView) quiz.findViewById(R.id.tv_quizzes_listening_scores)).getText().toString());

        quiz.findViewById(R.id.tv_quizzes_listening_score_email).performClick();
        Intent email = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("I scored 30 points in the category Animals (Listening Quiz).", email.getStringExtra(Intent.EXTRA_TEXT));
        quiz.findViewById(R.id.tv_quizzes_listening_scores).performClick();
        Intent back = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizzesActivity.class.getName(), back.getComponent().getClassName());
        // The category position must come back unchanged; the default of -1 would show a missing
        // extra.
        assertEquals(0, back.getIntExtra("category_pos", -1));
    }

    private static void idle(long millis) {
        // Advances the simulated clock, running every message due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The word whose sound the media player was last given. */
    private static String playedWord(File obb, QuizzesListeningActivity quiz) throws Exception {
        // Opens the same expansion file Host.prepare copied in place; getDataOffset is where each
        // entry's bytes start, which is the offset the app gives the player.
        try (ZipFile zip = new ZipFile(obb)) {
            for (String name : ANIMALS) {
                long offset = zip.getEntry("talk_files/sounds/" + name + ".wav").getDataOffset();
                // The first word whose key equals the quiz player's current data source is the one
                // being played.
                if (DataSource.toDataSource("offset " + offset).equals(shadowOf(quiz.mPlayer).getDataSource())) {
                    return name;
                }
            }
        }
        throw new AssertionError("no word sound played");
    }

    /** Taps (or drags down) the slot that shows the word's picture, as a finger would. */
    private static void pickPicture(QuizzesListeningActivity quiz, String word, boolean drag) throws Exception {
        Bitmap expected;
        // A relative path, so the test must run from the project directory.
        try (FileInputStream in = new FileInputStream("src/main/expansion/talk_files/images/" + word + ".png")) {
            expected = BitmapFactory.decodeStream(in);
        }
        View board = quiz.findViewById(R.id.quizzes_listening_custom_view);
        for (int id : SLOTS) {
            ImageView slot = (ImageView) quiz.findViewById(id);
            // sameAs compares size, config and pixels; the slot's drawable must be a
            // BitmapDrawable or the cast fails.
            if (((BitmapDrawable) slot.getDrawable()).getBitmap().sameAs(expected)) {
                // The slot's centre, in its parent's coordinates, which the touches assume are
                // also the board's.
                float x = slot.getLeft() + slot.getWidth() / 2f;
                float y = slot.getTop() + slot.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // A tap skips this loop. A drag sends 20 moves of 20 px each, 10 ms apart, idling
                // after each so the game handles every move.
                for (int step = 1; drag && step <= 20; step++) {
                    board.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y + step * 20, 0));
                    idle(10);
                }
                // The drag releases 400 px lower, where its last move ended (20 × 20); a tap
                // releases where it pressed.
                board.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, drag ? y + 400 : y, 0));
                return;
            }
        }
        throw new AssertionError("no picture of " + word);
    }
}
