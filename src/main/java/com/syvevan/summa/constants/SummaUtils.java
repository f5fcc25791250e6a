/*
 * Holds the app's process-wide state in static fields, plus helpers the screens share.
 * setLibraryList must run first: it creates the DataBaseHelper, replaces the favourite and played
 * caches with the maps that helper returns, and parses the catalogue asset into sLibraryMap. Until
 * then getDataBaseHelper returns null and both caches are empty maps. Screens hand lists to one
 * another through the set and get pairs, which store only references. On/off switches live in one
 * private preferences file, read with false as the default.
 */
package com.syvevan.summa.constants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvevan.summa.BuildConfig;
import com.syvevan.summa.R;
import com.syvevan.summa.database.DataBaseHelper;
import com.syvevan.summa.models.CategoryContentModel;
import com.syvevan.summa.models.CategoryModel;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.PlayedModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * The app's shared state and helpers: the catalogue read from assets/catalogue.json, the database
 * and its favourite and played caches, the lists handed from one screen to the next, the stored
 * switches and the alert dialog.
 */
public class SummaUtils
{
    /**
     * Follows the build's debug flag.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = "Summa";
    private static final String PREFERENCES = "SummaPreferences";

    /**
     * Null until setLibraryList has run.
     */
    private static DataBaseHelper sDataBaseHelper = null;
    /**
     * Starts empty rather than null, so lookups made before setLibraryList return a null list
     * instead of throwing.
     */
    private static Map<String, List<FavouriteModel>> sFavouriteMap = new HashMap<>();
    private static Map<String, List<PlayedModel>> sPlayedSongMap = new HashMap<>();
    /**
     * A TreeMap returns library names in case-sensitive string order, for example "Chants" before
     * "Hymns".
     */
    private static TreeMap<String, List<CategoryModel>> sLibraryMap = new TreeMap<>();
    /**
     * These three are hand-offs between screens; each is null until its setter is called and is
     * never copied.
     */
    private static List<CategoryModel> sSelectedLibraryCategoryList = null;
    private static List<CategoryContentModel> sCategoryContentList = null;
    private static List<FavouriteModel> sFavouriteList = null;

    public static void v(String message)
    {
        Log.v(TAG, message);
    }

    /**
     * Opens the database, loads the stored favourites and plays, and reads the catalogue: library
     * name to its categories, each list ending with the empty Favourite category.
     */
    public static void setLibraryList(Context context)
    {
        // Each call builds a new helper and replaces both caches, dropping whatever the previous
        // helper had loaded.
        sDataBaseHelper = new DataBaseHelper(context);
        sFavouriteMap = sDataBaseHelper.getFavouriteList(context);
        sPlayedSongMap = sDataBaseHelper.getPlayedSongList(context);
        // Starting from a new map keeps libraries from an earlier load out. A failure part-way
        // leaves the libraries already put before it.
        sLibraryMap = new TreeMap<>();
        // Try-with-resources closes the scanner, and with it the asset stream, on success and on
        // error.
        try (Scanner scanner = new Scanner(context.getAssets().open("catalogue.json"), "UTF-8"))
        {
            // The "\A" delimiter matches only at the start of the input, so next() returns the
            // whole file as one string.
            JSONArray libraries = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < libraries.length(); i++)
            {
                JSONObject library = libraries.getJSONObject(i);
                JSONArray categories = library.getJSONArray("categories");
                List<CategoryModel> categoryList = new ArrayList<>();
                // JSON order is kept at every level: library, category, content, file.
                for (int j = 0; j < categories.length(); j++)
                {
                    JSONObject category = categories.getJSONObject(j);
                    JSONArray contents = category.getJSONArray("contents");
                    List<CategoryContentModel> contentList = new ArrayList<>();
                    for (int k = 0; k < contents.length(); k++)
                    {
                        JSONObject content = contents.getJSONObject(k);
                        JSONArray files = content.getJSONArray("files");
                        List<SubCategoryContentModel> fileList = new ArrayList<>();
                        for (int l = 0; l < files.length(); l++)
                        {
                            JSONObject file = files.getJSONObject(l);
                            // Each file needs "title", "url" and "version"; a missing key throws
                            // JSONException and stops the whole parse.
                            fileList.add(new SubCategoryContentModel(file.getString("title"), file.getString("url"), file.getString("version")));
                        }
                        // The argument order differs from the file model: the file list comes
                        // before the version.
                        contentList.add(new CategoryContentModel(content.getString("title"), content.getString("url"), fileList, content.getString("version")));
                    }
                    categoryList.add(new CategoryModel(category.getString("title"), contentList));
                }
                // Appended after the catalogue's categories, so the Favourite entry is always
                // last. It starts with no contents, and its name comes from a string resource.
                categoryList.add(new CategoryModel(context.getString(R.string.favourite), new ArrayList<CategoryContentModel>()));
                // A repeated library name replaces the earlier entry's categories.
                sLibraryMap.put(library.getString("name"), categoryList);
            }
        }
        catch (IOException | JSONException e)
        {
            // The error is logged and swallowed, so callers see only the libraries parsed so far.
            Log.e(TAG, "setLibraryList: the catalogue could not be read", e);
        }
    }

    public static DataBaseHelper getDataBaseHelper()
    {
        return sDataBaseHelper;
    }

    public static Map<String, List<FavouriteModel>> getFavouriteMap()
    {
        return sFavouriteMap;
    }

    public static Map<String, List<PlayedModel>> getPlayedSongMap()
    {
        return sPlayedSongMap;
    }

    public static TreeMap<String, List<CategoryModel>> getLibraryMap()
    {
        return sLibraryMap;
    }

    public static void setSelectedLibraryCategoryList(List<CategoryModel> categoryList)
    {
        sSelectedLibraryCategoryList = categoryList;
    }

    public static List<CategoryModel> getSelectedLibraryCategoryList()
    {
        return sSelectedLibraryCategoryList;
    }

    public static void setCategoryContentList(List<CategoryContentModel> contentList)
    {
        sCategoryContentList = contentList;
    }

    public static List<CategoryContentModel> getCategoryContentList()
    {
        return sCategoryContentList;
    }

    public static void setFavouriteList(List<FavouriteModel> favouriteList)
    {
        sFavouriteList = favouriteList;
    }

    public static List<FavouriteModel> getFavouriteList()
    {
        return sFavouriteList;
    }

    /**** Returns the stored switch, false until it is saved ****/
    public static boolean getSelectedItemStatus(String key, Context context)
    {
        // Reads the private "SummaPreferences" file; a key never saved reads as false.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void savePreferences(String key, boolean value, Context context)
    {
        // apply() commits to memory at once and writes to disk in the background, so an immediate
        // read sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean isConnectedToInternet(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the message with an OK button that dismisses it and, when finishActivity is true, also
     * finishes the activity.
     */
    public static void showAlertDialog(final Activity activity, String message, final boolean finishActivity)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The transparent window background lets the custom layout draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView titleTV = dialog.findViewById(R.id.alert_message_textview);
        Button okButton = dialog.findViewById(R.id.ok_button);
        titleTV.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before any finish, so it does not outlive its activity.
                dialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });

        dialog.show();
    }
}
