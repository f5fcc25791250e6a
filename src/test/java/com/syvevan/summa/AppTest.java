/*
 * Base for the app's Robolectric tests, which drive MainActivity the way a user does. Each test
 * calls start() and then taps views; the helpers read whichever fragment sits in
 * R.id.main_frame_container. Every tap, back and start runs the main looper for one second, so
 * posted work and fragment transactions finish before the asserts. Rows are found by their title
 * text among the list's attached child views, so only rows laid out on screen can be reached.
 * Activities opened with open() are torn down after each test, and each MediaPlayer created is
 * recorded so a test can reach the latest one.
 */
package com.syvevan.summa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as a user does: MainActivity started, real taps on the views of the screen shown. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Expected start of the shared text and of the web link used by the app's other link actions.
     */
    protected static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.syvevan.summa.free";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Filled by open() and emptied by nothing; closeOpened walks it after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<ShadowMediaPlayer> mediaPlayers = new ArrayList<>();

    @Before
    public void everyTrackLastsAMinute() {
        // Every data source reports a 60000 ms duration and a 500 ms preparation delay, so the
        // one-second idle finishes preparation.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> mediaPlayers.add(shadow));
    }

    /** The MediaPlayer created last, as the player made it. */
    protected ShadowMediaPlayer mediaPlayer() {
        // Throws when no player has been created yet, since the index becomes -1.
        return mediaPlayers.get(mediaPlayers.size() - 1);
    }

    /** Closes the activities a test opened, as the user leaves them. */
    @After
    public void closeOpened() {
        for (ActivityController<?> screen : opened) {
            // Each screen goes through pause, stop and destroy in that order, as leaving it would.
            screen.pause().stop().destroy();
        }
    }

    /** Opens the activity that an intent started. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the tap started another screen; an intent without a component throws
        // here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume until it is visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Starts MainActivity on the app's database, as a launch or a restart does. */
    protected void start() {
        // A second call builds a new MainActivity without destroying the earlier controller.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        // Runs every main-looper task due within one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    /** The view of the fragment on screen. */
    protected View screen() {
        // Throws if no fragment is in the container or the fragment has no view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_container).requireView();
    }

    protected String title() {
        return ((TextView) screen().findViewById(R.id.title_textview)).getText().toString();
    }

    protected void tap(int id) {
        tap(screen().findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected ListView list() {
        ListView list = screen().findViewById(R.id.library_listview);
        // The library list is tried first; screens without it fall back to the category list.
        return list != null ? list : (ListView) screen().findViewById(R.id.category_listview);
    }

    protected List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            titles.add(((TextView) list().getChildAt(i).findViewById(R.id.name_textview)).getText().toString());
        }
        return titles;
    }

    protected View row(String title) {
        // An absent title gives index -1, and getChildAt(-1) returns null.
        return list().getChildAt(rows().indexOf(title));
    }

    protected void tapRow(String title) {
        ListView list = list();
        int position = rows().indexOf(title);
        // Goes through the list's item click listener with id 0, matching the adapters' ids.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    protected boolean shows(String title, int id) {
        return row(title).findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected boolean greyed(String title) {
        // 0xFFC8C8C8 is the opaque value of the "#C8C8C8" that the adapters use for locked rows.
        return ((TextView) row(title).findViewById(R.id.name_textview)).getCurrentTextColor() == 0xFFC8C8C8;
    }

    /** The message of the alert dialog last shown, which its OK button then closes. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.alert_message_textview)).getText().toString();
        // Tapping OK dismisses the dialog, so the next alert() reads a newer one.
        tap(dialog.findViewById(R.id.ok_button));
        return message;
    }

    protected Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the player that the last tap started, its track prepared. */
    protected PlayerActivity player() {
        PlayerActivity player = open(PlayerActivity.class, started());
        idle();
        return player;
    }

    protected static void assertStoreLinkShared(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the link followed by two newlines.
        assertEquals(STORE_LINK + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The titles in the player's playlist. */
    protected static List<String> playlist() {
        List<String> titles = new ArrayList<>();
        // Reads the static playlist that PlayerActivity keeps.
        for (int i = 0; i < PlayerActivity.mSubCategorySongList.size(); i++) {
            titles.add(PlayerActivity.mSubCategorySongList.get(i).getSubCategoryTitle());
        }
        return titles;
    }
}
