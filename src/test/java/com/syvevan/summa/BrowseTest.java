/*
 * Drives the browse screens from the library list down to a folder's tracks. The tests check row
 * order, file counts, played dots and greying, plus the share and about actions. Played state and
 * the purchase switch are changed by writing straight to the database helper and the preferences.
 * The screen is then reloaded, either by leaving and entering again or by pausing and resuming the
 * activity, so the tests rely on the lists rebuilding on those paths.
 */
package com.syvevan.summa;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syvevan.summa.constants.SummaUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** Sharing, the about screen, and a library's categories, contents and folders. */
public class BrowseTest extends AppTest {
    @Test
    public void shareSendsTheStoreLink() {
        start();
        // The library screen uses sharing_imageview while the main and category screens use
        // share_imageview; all three must send the same text.
        tap(R.id.share_imageview);
        assertStoreLinkShared(started());
        tapRow("Hymns");
        tap(R.id.sharing_imageview);
        assertStoreLinkShared(started());
        tapRow("Seasons");
        tap(R.id.share_imageview);
        assertStoreLinkShared(started());
    }

    @Test
    public void aboutOpensItsLinksAndSavesAutoPlay() {
        start();
        tap(R.id.about_imageview);
        assertEquals("About", title());
        tap(R.id.review_textview);
        assertEquals("market://details?id=com.syvevan.summa.free&hl=en", started().getDataString());
        tap(R.id.other_app_textview);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", started().getDataString());
        tap(R.id.visit_textview);
        assertEquals("http://www.vendor.example", started().getDataString());

        Switch autoPlay = screen().findViewById(R.id.auto_play_switch);
        // Starts off because an unsaved switch reads as false; the tap stores "AutoPlayNextTrack",
        // and reopening the about screen reads it back as on.
        assertFalse(autoPlay.isChecked());
        tap(autoPlay);
        assertTrue(SummaUtils.getSelectedItemStatus("AutoPlayNextTrack", activity));
        back();
        tap(R.id.about_imageview);
        assertTrue(((Switch) screen().findViewById(R.id.auto_play_switch)).isChecked());
    }

    @Test
    public void reviewTakesTheWebLinkWithoutAStoreAppAndNeedsTheInternet() {
        start();
        tapRow("Hymns");
        tap(R.id.info_imageview);
        // With activity checks on, an intent that no activity resolves fails to start. Registering
        // only a browser for https makes the web link the one that opens behind review_textview.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, web);
        tap(R.id.review_textview);
        assertEquals(STORE_LINK + "&hl=en", started().getDataString());

        // With no active network the connectivity check is false, so the same tap shows the
        // internet alert instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.review_textview);
        assertEquals(activity.getString(R.string.internet_message), alert());
    }

    @Test
    public void aLibraryListsItsCategoriesWithFileCountsPlayedDotsAndFavourite() {
        start();
        tapRow("Hymns");
        assertEquals("Hymns", title());
        assertEquals(asList("Morning Hymns", "Seasons", "Favourite"), rows());
        assertEquals("3 Files", count("Morning Hymns"));
        assertEquals("5 Files", count("Seasons"));
        assertFalse(shows("Favourite", R.id.count_textview));
        assertFalse(shows("Morning Hymns", R.id.red_dot_imageview));

        // All three Morning Hymns tracks are played but only one of the five in Seasons; the test
        // expects red for the first and blue for the second.
        for (String track : asList("Amazing Grace", "Lord's Prayer", "Be Thou My Vision")) {
            SummaUtils.getDataBaseHelper().insertPlayedSong("Hymns", "Morning Hymns", "NA", track);
        }
        SummaUtils.getDataBaseHelper().insertPlayedSong("Hymns", "Seasons", "Advent", "Comfort Ye");
        // Leaving and reopening the library rebuilds its rows from the updated played cache.
        back();
        tapRow("Hymns");
        assertTrue(shows("Morning Hymns", R.id.red_dot_imageview));
        assertFalse(shows("Morning Hymns", R.id.blue_dot_imageview));
        assertTrue(shows("Seasons", R.id.blue_dot_imageview));

        ListView list = list();
        // Feeding the Favourite row, whose count is hidden, back as convertView checks that reuse
        // restores the title and shows the count again.
        View recycled = list.getAdapter().getView(0, row("Favourite"), list);
        assertEquals("Morning Hymns", ((TextView) recycled.findViewById(R.id.name_textview)).getText().toString());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.count_textview).getVisibility());
    }

    @Test
    public void aCategoryListsFoldersAndTracksWithPaidOnesGreyedUntilThePurchase() {
        start();
        tapRow("Hymns");
        tapRow("Seasons");
        assertEquals("Seasons", title());
        assertEquals(asList("Advent", "Easter"), rows());
        assertEquals("3 Files", count("Advent"));
        // Folder rows show a count and an arrow but no favourite icon.
        assertTrue(shows("Advent", R.id.next_imageview));
        assertFalse(shows("Advent", R.id.favourite_imageview));
        // Easter is greyed because the purchase switch has never been saved.
        assertTrue(greyed("Easter"));

        back();
        tapRow("Morning Hymns");
        assertEquals(asList("Amazing Grace", "Lord's Prayer", "Be Thou My Vision"), rows());
        assertFalse(shows("Amazing Grace", R.id.count_textview));
        assertFalse(shows("Amazing Grace", R.id.next_imageview));
        assertTrue(shows("Amazing Grace", R.id.favourite_imageview));
        assertFalse(greyed("Amazing Grace"));
        assertTrue(greyed("Be Thou My Vision"));

        SummaUtils.getDataBaseHelper().insertPlayedSong("Hymns", "Morning Hymns", "NA", "Amazing Grace");
        SummaUtils.savePreferences("InAppPurchaseStatus", true, activity);
        // Pausing and resuming rebuilds the rows: the paid track turns black, the played track
        // turns red and the others stay blue.
        controller.pause().resume();
        idle();
        assertFalse(greyed("Be Thou My Vision"));
        assertTrue(shows("Amazing Grace", R.id.red_dot_imageview));
        assertTrue(shows("Lord's Prayer", R.id.blue_dot_imageview));
    }

    @Test
    public void aFolderListsItsTracksGreyedWhenPaidWithTheirPlayedDots() {
        start();
        tapRow("Hymns");
        tapRow("Seasons");
        tapRow("Advent");
        assertEquals("Advent", title());
        assertEquals(asList("O Come, O Come", "Comfort Ye", "Prepare the Way"), rows());
        assertTrue(greyed("Prepare the Way"));
        assertFalse(greyed("Comfort Ye"));
        assertFalse(shows("Comfort Ye", R.id.count_textview));
        assertFalse(shows("Comfort Ye", R.id.next_imageview));
        assertTrue(shows("Comfort Ye", R.id.favourite_imageview));

        SummaUtils.getDataBaseHelper().insertPlayedSong("Hymns", "Seasons", "Advent", "Comfort Ye");
        // This play is stored under folder "NA", so the Advent row for the same title must stay
        // blue.
        SummaUtils.getDataBaseHelper().insertPlayedSong("Hymns", "Morning Hymns", "NA", "O Come, O Come");
        SummaUtils.savePreferences("InAppPurchaseStatus", true, activity);
        controller.pause().resume();
        idle();
        assertTrue(shows("Comfort Ye", R.id.red_dot_imageview));
        assertTrue(shows("O Come, O Come", R.id.blue_dot_imageview));
        assertFalse(greyed("Prepare the Way"));
    }

    /**
     * Reads a row's count text, for example "3 Files".
     */
    private String count(String title) {
        return ((TextView) row(title).findViewById(R.id.count_textview)).getText().toString();
    }
}
