/*
 * Plays each game level through GameActivity on the paused main looper, moving the clock in set
 * steps so timed card reveals, spoken words and round changes happen at known points. setUp
 * records the start offset of each food and yes/no sound in the expansion file and installs a
 * DataSource transform, so heard can turn the player's data source back into a word. Pictures
 * decoded from the same content let shown name a card by bitmap comparison, and cards collects the
 * card views in layout order. Tests open a game with game, which stores the activity controller so
 * pause, stop and restart can be driven later.
 */
package com.fensalia.selmemex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.GameActivity;
import com.fensalia.selmemex.activities.GamesListActivity;
import com.fensalia.selmemex.utils.AbstractResManager;
import com.selmemex.omahaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The games of the second sample category (Food), reached from its games list as the category
 * screen opens it. A card is matched to the word whose picture it shows; the sound the player
 * was given is named by its place in the expansion file.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * The eight food words; each has a .wav sound and a .png picture under that name.
     */
    private static final String[] FOOD = {"bread", "apple", "corn", "water", "milk", "egg", "meat", "berry"};
    /**
     * Decoded picture for each food word, compared pixel for pixel in shown.
     */
    private final Map<String, Bitmap> pictures = new HashMap<>();
    /**
     * Names of the ten sounds (eight words plus yes and no) that heard checks against.
     */
    private final List<String> sounds = new ArrayList<>();
    /**
     * Controller of the game opened by the last game call, used to drive its lifecycle.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        AbstractResManager res = HoChunkApp.getInstance().getResManager();
        Map<Long, String> byOffset = new HashMap<>();
        for (String word : FOOD) {
            // Keys by start offset, so every sound must begin at a different offset for the lookup
            // to name it correctly.
            byOffset.put(offset(res.getTalkFilesSoundFD(word + ".wav")), word);
            pictures.put(word, BitmapFactory.decodeStream(res.getTalkFilesPicture(word + ".png")));
        }
        byOffset.put(offset(res.getTalkFilesYesNoAudioFD("yes.wav")), "yes");
        byOffset.put(offset(res.getTalkFilesYesNoAudioFD("no.wav")), "no");
        sounds.addAll(byOffset.values());
        // Turns a descriptor's offset into the sound's name; an offset not in the map becomes the
        // string "null".
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(byOffset.get(offset)));
    }

    @Test
    public void gamesListOpensEachLevelOfItsCategory() throws Exception {
        GamesListActivity list = list();
        assertEquals("Games", ((TextView) list.findViewById(R.id.tv_header_title)).getText());
        int[] views = {R.id.tv_game_level_easy, R.id.tv_game_level_medium, R.id.tv_game_level_hard};
        String[] titles = {"Easy Game", "Medium Game", "Hard Game"};
        // Each level button starts GameActivity with category 1 and the matching LEVEL name, and
        // the built game shows the level's title.
        for (int i = 0; i < 3; i++) {
            list.findViewById(views[i]).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("category_pos", -1));
            assertEquals(GameActivity.LEVEL.values()[i].toString(), next.getStringExtra("level"));
            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            assertEquals(titles[i], ((TextView) game.findViewById(R.id.tv_header_title)).getText());
        }
    }

    @Test
    public void badLevelShowsErrorDialogThatClosesTheScreen() {
        // "EXPERT" is not a LEVEL name, so applying the level fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("category_pos", 1).putExtra("level", "EXPERT");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, error occurred when applying game level.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero time runs the dismissal work already due without moving the clock.
        idle(0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void easyGameRevealsCardsAndScoresTheRightPick() throws Exception {
        // At the easy level, four cards are revealed while one word is said per second; after a
        // fifth second every card shows a picture, and the set shown must equal the set of words
        // said.
        GameActivity game = game(R.id.tv_game_level_easy);
        MediaSupportFragment easy = fragment(game);
        List<ViewFlipper> cards = cards(game);
        assertEquals(4, cards.size());
        List<String> said = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            said.add(heard(easy));
            idle(1000);
        }
        idle(1000);
        HashSet<String> shown = new HashSet<>();
        for (ViewFlipper card : cards) {
            shown.add(shown(card));
        }
        assertEquals(new HashSet<>(said), shown);
        String target = heard(easy);
        assertTrue(said.contains(target));
        ViewFlipper right = cardShowing(cards, target);
        // A right pick adds 5 and flips the card to the check mark; a second later "yes" is said,
        // and a second after that a new round replaces the cards while the score is kept.
        right.performClick();
        assertEquals("5", score(game));
        assertEquals(R.drawable.check, shadowOf(((ImageView) right.getCurrentView()).getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals("yes", heard(easy));
        idle(1000);
        assertNotSame(right, cards(game).get(0));
        assertEquals("5", score(game));
    }

    @Test
    public void easyScoreGainsFiveLosesOneNeverBelowZeroAndMovesOnAfterThreeMisses() throws Exception {
        GameActivity game = game(R.id.tv_game_level_easy);
        MediaSupportFragment easy = fragment(game);
        // Waits out the opening reveal so a word is being asked.
        idle(5000);
        String target = heard(easy);
        List<ViewFlipper> cards = cards(game);
        ViewFlipper wrong = others(cards, target).get(0);
        // A wrong pick at 0 leaves 0 since the score has a floor; the card shows the cross, "no"
        // follows after a second, and the same word is asked again a second later.
        wrong.performClick();
        assertEquals("0", score(game));
        assertEquals(R.drawable.close, shadowOf(((ImageView) wrong.getCurrentView()).getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals("no", heard(easy));
        idle(1000);
        assertEquals(target, heard(easy));
        cardShowing(cards, target).performClick();
        assertEquals("5", score(game));
        // 7.5 seconds bring in the next round, whose cards replace the old ones.
        idle(7500);
        cards = cards(game);
        List<ViewFlipper> misses = others(cards, heard(easy));
        for (int i = 0; i < 3; i++) {
            // Each miss costs 1 point: 5 becomes 4, 3, then 2, and after the third miss the game
            // moves to a new round with visible cards instead of asking again.
            misses.get(i).performClick();
            assertEquals(String.valueOf(4 - i), score(game));
            idle(2500);
        }
        assertNotSame(cards.get(0), cards(game).get(0));
        assertEquals(View.VISIBLE, cards(game).get(0).getVisibility());
        assertEquals("2", score(game));
    }

    @Test
    public void scoreResultLeadsBackToTheGamesListAndSendsTheScoreByEmail() throws Exception {
        GameActivity game = game(R.id.tv_game_level_easy);
        MediaSupportFragment easy = fragment(game);
        idle(5000);
        // Eight right picks at 5 points each give 40 on the result view.
        for (int round = 0; round < 8; round++) {
            cardShowing(cards(game), heard(easy)).performClick();
            idle(7500);
        }
        TextView score = game.findViewById(R.id.tv_quizzes_scores);
        assertEquals("40", score.getText());
        // Tapping the score returns to the games list for category 1; the email button opens a
        // mail draft with the subject and a sentence naming score, category and level.
        score.performClick();
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(GamesListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("category_pos", -1));
        game.findViewById(R.id.tv_score_email).performClick();
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("My score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I scored 40 points in the category Food (Easy Game).", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mediumGameRunsTheSunTimerThroughLevelsOfFourToEightCards() throws Exception {
        GameActivity game = game(R.id.tv_game_level_medium);
        MediaSupportFragment medium = fragment(game);
        // While stopped, the sun timer stays hidden even after 2.1 seconds; once restarted and
        // resumed, the same wait shows it and hides the start image.
        controller.pause().stop();
        idle(2100);
        assertEquals(View.GONE, game.findViewById(R.id.iv_rainbow_timer).getVisibility());
        controller.restart().resume();
        idle(2100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_rainbow_timer).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.iv_rainbow_start).getVisibility());
        // Medium rounds grow from 4 to 8 cards, each card showing a different word.
        for (int size = 4; size <= 8; size++) {
            List<ViewFlipper> cards = cards(game);
            assertEquals(size, cards.size());
            Map<String, ViewFlipper> byWord = new HashMap<>();
            for (ViewFlipper card : cards) {
                byWord.put(shown(card), card);
            }
            assertEquals(size, byWord.size());
            // In the first two rounds a wrong pick comes first: the score box turns red, the wrong
            // card's word is said, and 2.7 seconds later the target is asked again; the score
            // reads 0 in the 4-card round and 14 in the 5-card one.
            if (size < 6) {
                String target = heard(medium);
                ViewFlipper wrong = others(cards, target).get(0);
                wrong.performClick();
                idle(300);
                assertEquals(size == 4 ? "0" : "14", score(game));
                assertEquals(R.drawable.score_box_red, shadowOf(game.findViewById(R.id.tv_game_score).getBackground()).getCreatedFromResId());
                assertEquals(shown(wrong), heard(medium));
                idle(2700);
                assertEquals(target, heard(medium));
            }
            // size - 1 right picks finish each round, each showing the start image, with 3 seconds
            // between picks.
            for (int i = 0; i < size - 1; i++) {
                byWord.get(heard(medium)).performClick();
                assertEquals(View.VISIBLE, game.findViewById(R.id.iv_rainbow_start).getVisibility());
                idle(3000);
            }
        }
        // Five medium rounds with those two misses end at 124.
        assertEquals("124", ((TextView) game.findViewById(R.id.tv_quizzes_scores)).getText());
    }

    @Test
    public void hardGameHidesTheCardsAndScoresRememberedPicks() throws Exception {
        GameActivity game = game(R.id.tv_game_level_hard);
        MediaSupportFragment hard = fragment(game);
        // Hard rounds grow from 2 to 6 cards and show all pictures before turning them face down.
        idle(1300);
        for (int size = 2; size <= 6; size++) {
            List<ViewFlipper> cards = cards(game);
            assertEquals(size, cards.size());
            Map<String, ViewFlipper> byWord = new HashMap<>();
            for (ViewFlipper card : cards) {
                byWord.put(shown(card), card);
            }
            assertEquals(size, byWord.size());
            // Cards stay face up for 1.5 seconds per card but at least 4 seconds, for example 4000
            // ms with 2 cards and 9000 ms with 6, plus 100 ms margin.
            idle(Math.max(4000, size * 1500) + 100);
            for (ViewFlipper card : cards) {
                assertEquals(null, shown(card));
            }
            if (size == 2) {
                // Stopping the game hides the sun timer, and resuming shows it again without any
                // clock step.
                controller.pause().stop();
                idle(1000);
                assertEquals(View.GONE, game.findViewById(R.id.iv_rainbow_timer).getVisibility());
                controller.restart().resume();
                assertEquals(View.VISIBLE, game.findViewById(R.id.iv_rainbow_timer).getVisibility());
            }
            // In the 3-card round a wrong pick leaves the score at 5, shows that card's picture
            // for a while, turns it back face down within 4.5 seconds, and asks the target again.
            if (size == 3) {
                String target = heard(hard);
                String other = byWord.keySet().stream().filter(w -> !w.equals(target)).findFirst().get();
                byWord.get(other).performClick();
                idle(300);
                assertEquals("5", score(game));
                assertEquals(other, shown(byWord.get(other)));
                idle(4500);
                assertEquals(null, shown(byWord.get(other)));
                assertEquals(target, heard(hard));
            }
            // Each right pick turns its card face up; the next word comes 1.5 seconds later, and
            // the round after the last pick changes 2.6 seconds later.
            for (int i = 0; i < size - 1; i++) {
                String target = heard(hard);
                byWord.get(target).performClick();
                idle(300);
                assertEquals(target, shown(byWord.get(target)));
                idle(i < size - 2 ? 1200 : 2300);
            }
        }
        // Five hard rounds with one miss end at 145.
        assertEquals("145", ((TextView) game.findViewById(R.id.tv_quizzes_scores)).getText());
    }

    /**
     * Games list of category 1, built with setup so its level buttons have listeners.
     */
    private GamesListActivity list() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamesListActivity.class)
                .putExtra("category_pos", 1);
        return Robolectric.buildActivity(GamesListActivity.class, intent).setup().get();
    }

    /**
     * Opens a level the same way a user does, by tapping its button and building GameActivity from
     * the intent the list started.
     */
    private GameActivity game(int levelView) {
        GamesListActivity list = list();
        list.findViewById(levelView).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(GameActivity.class, next).setup();
        return controller.get();
    }

    /**
     * The cast is unchecked; the caller's type decides which fragment class is expected in the
     * content frame.
     */
    private static <T extends DefaultFragment> T fragment(GameActivity game) {
        return (T) game.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    /**
     * Closes the descriptor and returns its start offset inside the file, which is the value the
     * DataSource transform receives.
     */
    private static long offset(AssetFileDescriptor sound) throws Exception {
        sound.close();
        return sound.getStartOffset();
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due on the way, so
     * timed game steps happen in order.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String score(GameActivity game) {
        return ((TextView) game.findViewById(R.id.tv_game_score)).getText().toString();
    }

    /** The word or yes/no sound last handed to the fragment's player. */
    private String heard(MediaSupportFragment f) {
        // Reads the player field of the fragment and matches its data source against every known
        // sound; null means no known sound was set.
        DataSource source = shadowOf(f.mPlayer).getDataSource();
        for (String sound : sounds) {
            if (DataSource.toDataSource(sound).equals(source)) {
                return sound;
            }
        }
        return null;
    }

    /** The word whose picture the card shows now, or null. */
    private String shown(ViewFlipper card) {
        // A card that is face down has no bitmap matching any food picture, so the loop finds
        // nothing and null is returned.
        Drawable d = ((ImageView) card.getCurrentView()).getDrawable();
        for (Map.Entry<String, Bitmap> e : pictures.entrySet()) {
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Fails the test at once when no card shows the word, instead of returning null to the caller.
     */
    private ViewFlipper cardShowing(List<ViewFlipper> cards, String word) {
        for (ViewFlipper card : cards) {
            if (word.equals(shown(card))) {
                return card;
            }
        }
        throw new AssertionError("no card shows " + word);
    }

    /**
     * Copies the list and drops the card showing the word, leaving only wrong picks in layout
     * order.
     */
    private List<ViewFlipper> others(List<ViewFlipper> cards, String word) {
        List<ViewFlipper> others = new ArrayList<>(cards);
        others.remove(cardShowing(cards, word));
        return others;
    }

    /**
     * Collects cards depth first in child order under the game content frame.
     */
    private static List<ViewFlipper> cards(GameActivity game) {
        List<ViewFlipper> cards = new ArrayList<>();
        collect(game.findViewById(R.id.fl_game_content), cards);
        return cards;
    }

    /**
     * A ViewFlipper is taken as a card and its children are not searched; other groups are
     * searched recursively.
     */
    private static void collect(View view, List<ViewFlipper> cards) {
        if (view instanceof ViewFlipper) {
            cards.add((ViewFlipper) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cards);
            }
        }
    }
}
