/*
 * Exercises favourites end to end: adding and removing them from track rows and from the player,
 * and keeping them across a second start. Tests also cover the Favourite category and titles with
 * an apostrophe once favourited or played. A later start() within a test builds a fresh
 * MainActivity over the stored data to stand for a restart, and the asserts then show which state
 * survived.
 */
package com.syvevan.summa;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.database.DataBaseHelper;
import com.syvevan.summa.fragments.SubCategoryFragment;

import org.junit.Test;

import java.util.Collections;

/** Favourites, and titles with an apostrophe once favourited or played. */
public class FavouriteTest extends AppTest {
    @Test
    public void favouritesAreAddedKeptAcrossARestartPlayedAndRemoved() {
        start();
        tapRow("Hymns");
        // With no favourites stored, the tap leaves the title at "Hymns", so no favourites screen
        // opens.
        tapRow("Favourite");
        assertEquals("Hymns", title());

        tapRow("Morning Hymns");
        tap(row("Amazing Grace").findViewById(R.id.favourite_imageview));
        assertEquals(activity.getString(R.string.favorite_song_added_message), alert());
        assertTrue(shows("Amazing Grace", R.id.unfavourite_imageview));
        back();
        tapRow("Seasons");
        tapRow("Advent");
        tap(row("Comfort Ye").findViewById(R.id.favourite_imageview));
        assertEquals(activity.getString(R.string.favorite_song_added_message), alert());
        // Prepare the Way is paid and locked, so its icon has no listener and the unfavourite icon
        // never appears.
        tap(row("Prepare the Way").findViewById(R.id.favourite_imageview));
        assertFalse(shows("Prepare the Way", R.id.unfavourite_imageview));

        start();
        tapRow("Hymns");
        tapRow("Favourite");
        assertEquals("Favourite", title());
        // Favourites from two folders are listed together, in the order they were added.
        assertEquals(asList("Amazing Grace", "Comfort Ye"), rows());
        tapRow("Comfort Ye");
        // A track opened from Favourite comes with no category title set.
        assertNull(SubCategoryFragment.getTitle());
        PlayerActivity player = player();
        ImageView favourite = player.findViewById(R.id.favourite_imageview);
        // The filled drawable marks a favourite in the player; after removal the icon switches to
        // the plain one.
        assertEquals(R.drawable.fill_favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        tap(favourite);
        assertEquals(activity.getString(R.string.remove_favorite_song_message), alert());
        assertEquals(R.drawable.favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // Resuming rebuilds the Favourite list without the track removed in the player.
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("Amazing Grace"), rows());

        back();
        tapRow("Morning Hymns");
        tap(row("Amazing Grace").findViewById(R.id.unfavourite_imageview));
        assertEquals(activity.getString(R.string.remove_favorite_song_message), alert());
        assertTrue(shows("Amazing Grace", R.id.favourite_imageview));
        back();
        // Once the last favourite is gone, Favourite opens nothing again and the title stays
        // "Hymns".
        tapRow("Favourite");
        assertEquals("Hymns", title());
    }

    @Test
    public void aTitleWithAnApostropheStaysReadableWhenFavouritedOrPlayed() {
        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tap(row("Lord's Prayer").findViewById(R.id.favourite_imageview));
        alert();
        assertTrue(shows("Lord's Prayer", R.id.unfavourite_imageview));
        back();
        tapRow("Favourite");
        assertEquals(Collections.singletonList("Lord's Prayer"), rows());

        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tap(row("Lord's Prayer").findViewById(R.id.unfavourite_imageview));
        alert();
        assertTrue(shows("Lord's Prayer", R.id.favourite_imageview));
        // After the removal the category's entry remains as an empty list rather than being
        // dropped.
        assertTrue(SummaUtils.getFavouriteMap().get("Hymns").isEmpty());

        SummaUtils.getDataBaseHelper().insertPlayedSong("Hymns", "Morning Hymns", "NA", "Lord's Prayer");
        // Two plays in David's Psalms should turn the folder, its category and Psalm 23 red,
        // despite the apostrophe in the folder name.
        SummaUtils.getDataBaseHelper().insertPlayedSong("Chants", "Psalms", "David's Psalms", "Psalm 23");
        SummaUtils.getDataBaseHelper().insertPlayedSong("Chants", "Psalms", "David's Psalms", "Psalm 121");
        controller.pause().resume();
        idle();
        assertTrue(shows("Lord's Prayer", R.id.red_dot_imageview));
        back();
        back();
        tapRow("Chants");
        assertTrue(shows("Psalms", R.id.red_dot_imageview));
        tapRow("Psalms");
        assertTrue(shows("David's Psalms", R.id.red_dot_imageview));
        tapRow("David's Psalms");
        assertTrue(shows("Psalm 23", R.id.red_dot_imageview));
    }

    @Test
    public void anUpgradeRecreatesTheTablesSoFavouritesCanBeAddedAgain() {
        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        tap(row("Amazing Grace").findViewById(R.id.favourite_imageview));
        alert();
        DataBaseHelper helper = SummaUtils.getDataBaseHelper();
        // Calling onUpgrade from 1 to 2 directly drops the stored favourite, so after the restart
        // Amazing Grace shows the add icon and can be added again.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);

        start();
        tapRow("Hymns");
        tapRow("Morning Hymns");
        assertTrue(shows("Amazing Grace", R.id.favourite_imageview));
        tap(row("Amazing Grace").findViewById(R.id.favourite_imageview));
        assertEquals(activity.getString(R.string.favorite_song_added_message), alert());
    }
}
