/*
 * Walks the app through simulated taps to check which tracks play, how the player behaves and what
 * gets recorded as played. Each test starts the main screen, taps down through the library rows
 * and checks the playlist and current track the player was given. The player is then driven by
 * advancing the main looper's clock and clicking its controls. Purchase state is switched by
 * writing the "InAppPurchaseStatus" preference directly. `PlayerActivity.mSongNumber` is a static
 * shared across tests and is read only after a tap sets it.
 */
package com.syvevan.summa;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.constants.TransparentProgressDialogWithText;
import com.syvevan.summa.models.PlayedModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

/** Free and paid tracks, and the player. */
public class PlayTest extends AppTest {
    @Test
    public void aFreeTrackPlaysWithTheFreeTracksAsItsPlaylist() {
        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tapRow("Lord's Prayer");
        assertEquals(asList("Amazing Grace", "Lord's Prayer"), playlist());
        // The song number is the zero-based position of the tapped track in the playlist: "Lord's
        // Prayer" is second, so 1.
        assertEquals(1, PlayerActivity.mSongNumber);
        assertEquals("Lord's Prayer", name(player()));

        back();
        tapRow("Seasons");
        tapRow("Advent");
        tapRow("Comfort Ye");
        assertEquals(asList("O Come, O Come", "Comfort Ye"), playlist());
        assertEquals("Comfort Ye", name(player()));

        // With no active network, tapping a free track shows the internet message and starts no
        // activity.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow("O Come, O Come");
        assertEquals(activity.getString(R.string.internet_message), alert());
        assertNull(started());
    }

    @Test
    public void aPaidTrackAsksForThePurchaseAndPlaysTheWholeListOnceBought() {
        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tapRow("Be Thou My Vision");
        // A paid track opens a yes/no question instead of the player; "no" closes it and starts
        // nothing.
        Dialog question = ShadowDialog.getLatestDialog();
        tap(question.findViewById(R.id.no_button));
        assertFalse(question.isShowing());
        assertNull(started());

        tapRow("Be Thou My Vision");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes_button));
        // The store finds no billing service under Robolectric, so it reports "Billing
        // Unavailable", finishes, and the track stays greyed.
        InAppPurchaseActivity store = open(InAppPurchaseActivity.class, started());
        idle();
        assertEquals("Billing Unavailable", alert());
        assertTrue(store.isFinishing());
        assertTrue(greyed("Be Thou My Vision"));

        // Writing the preference stands in for a completed purchase; the paid track then plays
        // with the free tracks ahead of it.
        SummaUtils.savePreferences("InAppPurchaseStatus", true, activity);
        tapRow("Be Thou My Vision");
        assertEquals(asList("Amazing Grace", "Lord's Prayer", "Be Thou My Vision"), playlist());
        assertEquals("Be Thou My Vision", name(player()));
    }

    @Test
    public void aPaidTrackInAFolderAsksForThePurchaseAndPlaysTheWholeFolderOnceBought() {
        start();
        tapRow("Hymns");
        tapRow("Seasons");
        tapRow("Advent");
        tapRow("Prepare the Way");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());

        SummaUtils.savePreferences("InAppPurchaseStatus", true, activity);
        tapRow("Prepare the Way");
        assertEquals(asList("O Come, O Come", "Comfort Ye", "Prepare the Way"), playlist());
        // "Prepare the Way" is third in the folder's playlist, hence index 2.
        assertEquals(2, PlayerActivity.mSongNumber);
    }

    @Test
    public void thePlayerPlaysJumpsStoresThePlayAndMovesOn() {
        start();
        tapRow("Hymns");
        tapRow("Seasons");
        tapRow("Advent");
        tapRow("O Come, O Come");
        PlayerActivity player = open(PlayerActivity.class, started());
        Dialog preparing = ShadowDialog.getLatestDialog();
        assertTrue(preparing instanceof TransparentProgressDialogWithText && preparing.isShowing());
        assertEquals(activity.getString(R.string.preparing_song), text(preparing.findViewById(R.id.progress_textview)));
        // Idling lets the media player finish preparing, which dismisses the progress dialog and
        // starts playback.
        idle();
        assertFalse(preparing.isShowing());
        assertEquals("O Come, O Come", name(player));
        assertTrue(player.findViewById(R.id.pause_imageview).getVisibility() == View.VISIBLE);

        // After 19.5 s of playback, "next" shows 00:35 and "back" then shows 00:30, so back steps
        // 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19500));
        assertEquals("00:35", jump(player, R.id.next_imageview));
        assertEquals("01:00", text(player.findViewById(R.id.player_song_total_duration_textview)));
        assertEquals("00:30", jump(player, R.id.player_back_imageview));
        SeekBar seekBar = player.findViewById(R.id.player_song_progressbar);
        seekBar.setProgress(75);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 75 on the 01:00 track seeks to 45 s; back then shows 00:40.
        assertEquals("00:40", jump(player, R.id.player_back_imageview));

        tap(player.findViewById(R.id.pause_imageview));
        assertTrue(player.findViewById(R.id.play_imageview).getVisibility() == View.VISIBLE);
        tap(player.findViewById(R.id.play_imageview));
        assertTrue(player.findViewById(R.id.pause_imageview).getVisibility() == View.VISIBLE);

        tap(player.findViewById(R.id.share_imageview));
        assertStoreLinkShared(shadowOf(player).getNextStartedActivity());

        // From 40 s, another 20 s reaches the end of the 01:00 track, so the player finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(player.isFinishing());
        // Pausing and resuming the main activity makes it redraw its rows, where the played track
        // now carries the red dot.
        controller.pause().resume();
        idle();
        assertTrue(shows("O Come, O Come", R.id.red_dot_imageview));

        SummaUtils.savePreferences("AutoPlayNextTrack", true, activity);
        tapRow("Comfort Ye");
        player = player();
        // With auto-play on, the end of the last track in the two-track folder moves on to the
        // first, so the player stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(player.isFinishing());
        assertEquals("O Come, O Come", name(player));
    }

    @Test
    public void aSingleTrackPlayedAfterAFolderIsStoredWithoutThatFolder() {
        start();
        tapRow("Hymns");
        tapRow("Seasons");
        tapRow("Advent");
        back();
        back();
        tapRow("Morning Hymns");
        tapRow("Amazing Grace");
        player();
        // Running the clock 61 s lets the track finish so the play is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        PlayedModel play = SummaUtils.getPlayedSongMap().get("Hymns").get(0);
        // The stored play keeps "NA" as its folder because the track was tapped outside Advent,
        // even though Advent had been opened earlier.
        assertEquals(asList("Morning Hymns", "NA", "Amazing Grace"),
                asList(play.getPlayedSubCategory(), play.getPlayedSubCategoryChild(), play.getPlayedTitle()));
    }

    @Test
    public void leavingThePlayerReleasesItsMediaPlayerAndStopsItsTimer() {
        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tapRow("Amazing Grace");
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, started()).setup();
        idle();
        // The static timer is read before teardown so it can still be checked afterwards.
        Timer timer = ReflectionHelpers.getStaticField(PlayerActivity.class, "mTimer");
        player.pause().stop().destroy();
        // ShadowMediaPlayer reaches END only after release().
        assertEquals(ShadowMediaPlayer.State.END, mediaPlayer().getState());
        // `Timer.schedule` throws IllegalStateException once the timer has been cancelled, so this
        // proves destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void aStreamThatFailsShowsAMessageAndIsNotStoredAsPlayed() {
        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tapRow("Amazing Grace");
        PlayerActivity player = open(PlayerActivity.class, started());
        Dialog preparing = ShadowDialog.getLatestDialog();
        // Fires the error listener as a failed stream would, before preparation completes.
        mediaPlayer().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle();
        assertFalse(preparing.isShowing());
        assertEquals(activity.getString(R.string.play_error_message), alert());
        assertTrue(player.isFinishing());
        // No entry under "Hymns" means the failed play was never recorded.
        assertNull(SummaUtils.getPlayedSongMap().get("Hymns"));
    }

    /** Taps a jump button, gives the elapsed time it shows, and lets the seek finish. */
    private static String jump(PlayerActivity player, int id) {
        // The elapsed text is read before idling, so it shows the position the button set rather
        // than any later update from the finished seek.
        player.findViewById(id).performClick();
        String elapsed = text(player.findViewById(R.id.player_song_current_duration_textview));
        shadowOf(Looper.getMainLooper()).idle();
        return elapsed;
    }

    private static String name(PlayerActivity player) {
        return text(player.findViewById(R.id.player_song_name_textview));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
