/*
 * Tests of the video screen and the credits screen. startYouTube prepares the host and starts
 * YouTobeActivity with the video extra. field reads private fields by reflection, so the tests can
 * check what the activity's player was asked to do. The video tests cover cueing and playing, the
 * full-screen flag and resizing, the back button, and both kinds of initialisation failure. The
 * credits tests cover the first page, mail links sent to another app, web links loaded in place
 * with back navigation, keeping a followed link across recreation, and the toast shown when no
 * email app exists.
 */
package com.fensalia.selmemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensalia.selmemex.Host;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.selmemex.omahaandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class YouTubeAndCreditsTest {

    /** The id as the video note screen hands it on (the note's url attribute). */
    private static final String VIDEO = "https://www.youtube.com/watch?v=abcdefghijk";
    /**
     * The first page the credits WebView loads, compared against its last loaded URL.
     */
    private static final String CREDITS = "file:///android_asset/html/credits.html";

    /**
     * Runs Host.prepare first, so the expansion file is in place before the activity's setup.
     */
    private static YouTobeActivity startYouTube() throws Exception {
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTobeActivity.class)
                .putExtra("youtobe_video_id", VIDEO);
        return Robolectric.buildActivity(YouTobeActivity.class, intent).setup().get();
    }

    /** What the stand-in player was asked (it keeps it in private fields). */
    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class, because getDeclaredField only sees fields declared on
        // that exact class. It throws if no class in the chain declares the name.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void youTubeScreenCuesAndPlaysTheVideoAndGoesFullScreen() throws Exception {
        YouTobeActivity activity = startYouTube();
        assertEquals("Video Notes",
                ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        // The activity's "player" field; the player's own fields record the calls the activity
        // made.
        Object player = field(activity, "player");
        assertEquals(VIDEO, field(player, "videoId"));
        assertEquals(true, field(player, "playRequested"));
        assertEquals(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE,
                field(player, "fullscreenControlFlags"));

        View playerView = activity.findViewById(R.id.youtobe_player_view_cultural_notes);
        // The player view wraps its content normally and fills its parent in full screen; calling
        // the listener directly stands for the player switching mode.
        assertEquals(LayoutParams.WRAP_CONTENT, playerView.getLayoutParams().height);
        YouTubePlayer.OnFullscreenListener listener =
                (YouTubePlayer.OnFullscreenListener) field(player, "onFullscreenListener");
        listener.onFullscreen(true);
        assertEquals(LayoutParams.MATCH_PARENT, playerView.getLayoutParams().height);
        listener.onFullscreen(false);
        assertEquals(LayoutParams.WRAP_CONTENT, playerView.getLayoutParams().height);

        // The left header button acts as back and finishes the screen.
        activity.findViewById(R.id.btn_header_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youTubeFailureRecovery() throws Exception {
        YouTobeActivity activity = startYouTube();
        Object firstPlayer = field(activity, "player");
        // The player view is also the provider that is passed back on failure.
        YouTubePlayer.Provider provider =
                (YouTubePlayer.Provider) activity.findViewById(R.id.youtobe_player_view_cultural_notes);

        // A failure the user can fix: the error dialog, its request, and a new start on return.
        activity.onInitializationFailure(provider, YouTubeInitializationResult.SERVICE_MISSING);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The YouTube app is needed to play this video.", shadowOf(dialog).getMessage());
        // Idling runs anything the dialog click posted before the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 ties the store's result back to the activity. receiveResult delivers it,
        // and the activity must then start a new player for the same video.
        assertEquals(1, store.requestCode);
        assertEquals("market://details?id=com.google.android.youtube", store.intent.getDataString());
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        Object newPlayer = field(activity, "player");
        // Reference identity: the player must be a new object, not the first one reused.
        assertNotSame(firstPlayer, newPlayer);
        assertEquals(VIDEO, field(newPlayer, "videoId"));

        // Any other failure: a toast.
        activity.onInitializationFailure(provider, YouTubeInitializationResult.INTERNAL_ERROR);
        // The message includes the failure result's enum name.
        assertEquals("The video player could not start (INTERNAL_ERROR).", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditsPageLinksAndBack() throws Exception {
        Host.prepare();
        // As the main menu starts it.
        ActivityController<CreditsActivity> controller = Robolectric.buildActivity(CreditsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreditsActivity.class)).setup();
        CreditsActivity activity = controller.get();
        assertEquals("Credits", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        WebView web = activity.findViewById(R.id.htmlViewer);
        assertEquals(CREDITS, shadowOf(web).getLastLoadedUrl());

        // The page's mail link goes to an email app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:lessons@example.org"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lessons@example.org", mail.getDataString());

        // The web link loads in place; back returns to the credits page, a second back leaves.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());
        // A web link starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The left header button counts as back here.
        activity.findViewById(R.id.btn_header_left).performClick();
        assertEquals(CREDITS, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void creditsKeepsAFollowedLinkOverRecreationAndToastsWithoutEmailApp() throws Exception {
        Host.prepare();
        ActivityController<CreditsActivity> controller = Robolectric.buildActivity(CreditsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreditsActivity.class)).setup();
        WebView web = controller.get().findViewById(R.id.htmlViewer);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        // Destroys and rebuilds the activity through its saved state; the new WebView must reload
        // the followed link rather than the credits page.
        controller.recreate();
        WebView again = controller.get().findViewById(R.id.htmlViewer);
        assertEquals("https://example.org/", shadowOf(again).getLastLoadedUrl());

        // With checkActivities on, starting an intent that nothing resolves throws, just as on a
        // phone without an email app; the test expects a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "mailto:lessons@example.org");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
