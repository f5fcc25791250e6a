/*
 * Stores favourites and played tracks in a local SQLite database with two tables. It also mirrors
 * each successful insert or delete into the in-memory maps from SummaUtils, keyed by category.
 * Text is written with every single quote turned into "/-/" and turned back on read, so any method
 * that looks up or compares stored text must apply the same encoding first. getFavouriteList and
 * getPlayedSongList rebuild whole maps from the tables, while the insert and delete methods patch
 * the maps that SummaUtils.getFavouriteMap and getPlayedSongMap return. Each insert is preceded by
 * a lookup, and a matching row makes it return 0 without writing.
 */
package com.syvevan.summa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.PlayedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an existing
     * database instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    //Database Name
    private static final String DATABASE_NAME = "Summa";

    //Favourite Table
    private static final String TABLE_FAVOURITE = "TableFavouriteBook";
    /**
     * Column order matters: getFavouriteList reads Id, category, title and url positionally as
     * indexes 0 to 3, so the CREATE statement and the reads must stay aligned.
     */
    private static final String KEY_FAVOURITE_ID = "Id";
    private static final String KEY_FAVOURITE_CATEGORY = "FavouriteCategory";
    private static final String KEY_FAVOURITE_TITLE = "FavouriteName";
    private static final String KEY_FAVOURITE_URL = "FavouriteUrl";


    //Played Song Table
    private static final String TABLE_PLAYED = "TablePlayedSong";
    /**
     * getPlayedSongList reads these columns positionally as indexes 0 to 4 in this order, so
     * reordering the CREATE statement would swap the fields it builds.
     */
    private static final String KEY_PLAYED_ID = "Id";
    private static final String KEY_PLAYED_CATEGORY = "PlayedCategory";
    private static final String KEY_PLAYED_SUBCATEGORY = "PlayedSubCategory";
    private static final String KEY_PLAYED_SUBCATEGORY_CHILD = "PlayedSubCategoryChild";
    private static final String KEY_PLAYED_TITLE = "PlayedTitle";

    //==================CREATE TABLE QUERY===================================
    private static final String CREATE_FAVOURITE_TABLE =
            "CREATE TABLE "+ TABLE_FAVOURITE + "("
                    + KEY_FAVOURITE_ID + " INTEGER PRIMARY KEY,"
                    + KEY_FAVOURITE_CATEGORY + " TEXT,"
                    + KEY_FAVOURITE_TITLE + " TEXT,"
                    + KEY_FAVOURITE_URL + " TEXT)";

    /**
     * Id is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid; insert returns that value,
     * which the insert methods cast to int as the model id.
     */
    private static final String CREATE_PLAYED_TABLE =
            "CREATE TABLE "+ TABLE_PLAYED + "("
                    + KEY_PLAYED_ID + " INTEGER PRIMARY KEY,"
                    + KEY_PLAYED_CATEGORY + " TEXT,"
                    + KEY_PLAYED_SUBCATEGORY + " TEXT,"
                    + KEY_PLAYED_SUBCATEGORY_CHILD + " TEXT,"
                    + KEY_PLAYED_TITLE + " TEXT)";

    //======================================================================

    public DataBaseHelper(Context context) {
        // The null factory selects the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * The framework calls this only when the "Summa" database does not exist yet, on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        SummaUtils.v("DataBaseHelper OnCreate Called");
        db.execSQL(CREATE_FAVOURITE_TABLE);
        db.execSQL(CREATE_PLAYED_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYED);
        // create new tables
        onCreate(db);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Returns the new row id, 0 when a row with the same category and title already exists, or -1
     * if SQLite rejects the insert. Example: category "Saint's Day" is both stored and looked up
     * as "Saint/-/s Day". On success, a FavouriteModel is appended to the cached list for the
     * decoded category, or a new list is created for it.
     */
    public long insertFavouriteSong(String category,String title,String url) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // Single quotes are stored as "/-/" so they never break the quoted query below
        if(category.contains("'")){
            category = category.replace("'", "/-/");
        }

        values.put(KEY_FAVOURITE_CATEGORY, category);
        if(title.contains("'")){
            title = title.replace("'", "/-/");
        }

        values.put(KEY_FAVOURITE_TITLE, title);
        values.put(KEY_FAVOURITE_URL,url);

        // Both values are already encoded, so this comparison matches the stored form of the text.
        String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " WHERE " + KEY_FAVOURITE_CATEGORY
                + " = '" + category+"' AND "
                + KEY_FAVOURITE_TITLE + " = '" + title+"'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Any match means the pair is already saved; returning 0 here leaves both the table and
        // the cache untouched.
        if (cursor.getCount() > 0) {
            cursor.close();
            return 0;
        }
        cursor.close();
        long insert = db.insert(TABLE_FAVOURITE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id reaches the cache
        // update.
        if(insert > 0){
            SummaUtils.v("TABLE_FAVOURITE added sucessfully.");
            //Display category
            if(category.contains("/-/")){
                category = category.replace("/-/","'");
            }
            //Base app cache map update, with the decoded title as getFavouriteList builds it
            FavouriteModel favouriteModel = new FavouriteModel((int)insert,category, title.replace("/-/","'"),url);
            // This is the shared cache instance, so the list added here is what later readers,
            // such as CategoryFragment, see.
            Map<String,List<FavouriteModel>> dataBaseFavouriteMap = SummaUtils.getFavouriteMap();
            if(dataBaseFavouriteMap != null && dataBaseFavouriteMap.size() > 0){
                if(dataBaseFavouriteMap.containsKey(category)){
                    List<FavouriteModel> favouriteModelList = dataBaseFavouriteMap.get(category);
                    favouriteModelList.add(favouriteModel);
                }else{
                    List<FavouriteModel> favouriteModelList = new ArrayList<>();
                    favouriteModelList.add(favouriteModel);

                    dataBaseFavouriteMap.put(category,favouriteModelList);
                }
            }else{
                // Reached when the cached map holds no categories yet; the new list becomes that
                // category's first entry in the same map.
                List<FavouriteModel> favouriteModelList = new ArrayList<>();
                favouriteModelList.add(favouriteModel);

                dataBaseFavouriteMap.put(category,favouriteModelList);
            }
        }

        return insert;
    }

    /**
     * Returns how many rows matched both category and title. The values are bound as ? arguments,
     * but they are still encoded because the stored text is encoded; for example, "Lord's Prayer"
     * must become "Lord/-/s Prayer" to match.
     */
    public int deleteFavoriteSong(String category,String title){
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_FAVOURITE_CATEGORY + " = ? AND " + KEY_FAVOURITE_TITLE + " = ? ";

        if(title.contains("'")){
            title = title.replace("'","/-/");
        }
        if(category.contains("'")){
            category = category.replace("'","/-/");
        }
        int delete = db.delete(TABLE_FAVOURITE, whereClause, new String[]{"" +category,""+title});
        SummaUtils.v("Deleted No of Phrase : "+delete);
        // The cache is changed only when at least one row was actually removed.
        if(delete > 0){
            Map<String,List<FavouriteModel>> dataBaseFavouriteMap = SummaUtils.getFavouriteMap();
            // Both are decoded back to match the cache, which holds decoded text: the category as
            // the key, the title as getFavouriteTitle of each cached model.
            if(category.contains("/-/")){
                category = category.replace("/-/","'");
            }
            title = title.replace("/-/","'");
            if(dataBaseFavouriteMap != null && dataBaseFavouriteMap.size() > 0){
                if(dataBaseFavouriteMap.containsKey(category)){
                    List<FavouriteModel> favouriteModelList = dataBaseFavouriteMap.get(category);
                    if(favouriteModelList != null){
                        for(FavouriteModel favouriteModel : favouriteModelList){
                            if(title.equals(favouriteModel.getFavouriteTitle())){
                                // The break right after removing ends the for-each before its
                                // iterator advances again, so no ConcurrentModificationException
                                // is raised; only the first matching cached entry is removed.
                                favouriteModelList.remove(favouriteModel);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return delete;
    }

    /**
     * Reads every favourite row into a fresh map from decoded category to its models, in cursor
     * order; an empty table gives an empty map.
     */
    public Map<String, List<FavouriteModel>> getFavouriteList(Context context) {

        Map<String, List<FavouriteModel>> dataBaseFavouriteMap = new HashMap<>();

        String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE;
        SummaUtils.v("getFavouriteList Query : "+selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, so the do/while body never runs for an
        // empty table.
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(0);
                String streamCategory = c.getString(1);
                String streamTitle = c.getString(2);
                String streamUrl = c.getString(3);

                // Reverses the "/-/" encoding so map keys and titles show real apostrophes.
                if(streamCategory.contains("/-/")){
                    streamCategory = streamCategory.replace("/-/","'");
                }
                if(streamTitle.contains("/-/")){
                    streamTitle = streamTitle.replace("/-/","'");
                }

                FavouriteModel favouriteModel = new FavouriteModel(id,streamCategory, streamTitle,streamUrl);
                // Groups rows by category: the first row of a category creates its list and later
                // rows append to it.
                if(dataBaseFavouriteMap.containsKey(streamCategory)){
                    List<FavouriteModel> favouriteModelList = dataBaseFavouriteMap.get(streamCategory);
                    favouriteModelList.add(favouriteModel);
                }else{
                    List<FavouriteModel> favouriteModelList = new ArrayList<>();
                    favouriteModelList.add(favouriteModel);

                    dataBaseFavouriteMap.put(streamCategory,favouriteModelList);
                }

            } while (c.moveToNext());
        }
        c.close();

        return dataBaseFavouriteMap;
    }

    /**
     * Follows the same lookup-then-insert flow as insertFavouriteSong but over four text columns;
     * it returns the row id, 0 for an identical existing row, or -1 on failure.
     */
    public long insertPlayedSong(String category,String subCategory, String subCategoryChild,String title) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // Each field gets the same quote encoding, in both the value written and the lookup text
        // built below.
        if(category.contains("'")){
            category = category.replace("'", "/-/");
            values.put(KEY_PLAYED_CATEGORY, category);
        }else{
            values.put(KEY_PLAYED_CATEGORY, category);
        }

        if(subCategory.contains("'")){
            subCategory = subCategory.replace("'", "/-/");
            values.put(KEY_PLAYED_SUBCATEGORY, subCategory);
        }else{
            values.put(KEY_PLAYED_SUBCATEGORY, subCategory);
        }

        if(subCategoryChild.contains("'")){
            subCategoryChild = subCategoryChild.replace("'", "/-/");
            values.put(KEY_PLAYED_SUBCATEGORY_CHILD, subCategoryChild);
        }else{
            values.put(KEY_PLAYED_SUBCATEGORY_CHILD, subCategoryChild);
        }

        if(title.contains("'")){
            title = title.replace("'", "/-/");
            values.put(KEY_PLAYED_TITLE, title);
        }else{
            values.put(KEY_PLAYED_TITLE, title);
        }

        String selectQuery = "SELECT  * FROM " + TABLE_PLAYED + " WHERE " + KEY_PLAYED_CATEGORY
                + " = '" + category+"' AND "
                + KEY_PLAYED_SUBCATEGORY + " = '" + subCategory+"' AND "
                + KEY_PLAYED_SUBCATEGORY_CHILD + " = '" + subCategoryChild+"' AND "
                + KEY_PLAYED_TITLE + " = '" + title+"'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // A match on all four columns counts as already played, so the method returns 0 and adds
        // neither a row nor a cache entry.
        if (cursor.getCount() > 0) {
            cursor.close();
            return 0;
        }
        cursor.close();
        long insert = db.insert(TABLE_PLAYED, null, values);
        if(insert > 0){
            SummaUtils.v("TABLE_PLAYED added sucessfully.");

            // The cache holds decoded text, as getPlayedSongList builds it: the category as the
            // key, and subCategory, subCategoryChild and title in the PlayedModel.
            if(category.contains("/-/")){
                category = category.replace("/-/","'");
            }

            PlayedModel playedModel = new PlayedModel((int)insert,category, subCategory.replace("/-/","'"),subCategoryChild.replace("/-/","'"),title.replace("/-/","'"));
            // The shared played-song cache, patched in place in the same way as the favourite map.
            Map<String,List<PlayedModel>> dataBasePlayedSongMap = SummaUtils.getPlayedSongMap();
            if(dataBasePlayedSongMap != null && dataBasePlayedSongMap.size() > 0){
                if(dataBasePlayedSongMap.containsKey(category)){
                    List<PlayedModel> playedModelList = dataBasePlayedSongMap.get(category);
                    playedModelList.add(playedModel);
                }else{
                    List<PlayedModel> playedModelList = new ArrayList<>();
                    playedModelList.add(playedModel);

                    dataBasePlayedSongMap.put(category,playedModelList);
                }
            }else{
                List<PlayedModel> playedModelList = new ArrayList<>();
                playedModelList.add(playedModel);

                dataBasePlayedSongMap.put(category,playedModelList);
            }
        }

        return insert;
    }

    /**
     * Rebuilds the played-song map from all rows, reading the five columns by index and decoding
     * every text field; an empty table gives an empty map.
     */
    public Map<String, List<PlayedModel>> getPlayedSongList(Context context) {

        Map<String, List<PlayedModel>> dataBasePlayedSongMap = new HashMap<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PLAYED;
        SummaUtils.v("getPlayedSongList Query : "+selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(0);
                String streamCategory = c.getString(1);
                String streamSubcategory = c.getString(2);
                String streamSubcategoryChild = c.getString(3);
                String streamTitle = c.getString(4);

                // Each of the four text columns is decoded separately, because any of them may
                // have been stored with "/-/".
                if(streamCategory.contains("/-/")){
                    streamCategory = streamCategory.replace("/-/","'");
                }
                if(streamSubcategory.contains("/-/")){
                    streamSubcategory = streamSubcategory.replace("/-/","'");
                }
                if(streamSubcategoryChild.contains("/-/")){
                    streamSubcategoryChild = streamSubcategoryChild.replace("/-/","'");
                }
                if(streamTitle.contains("/-/")){
                    streamTitle = streamTitle.replace("/-/","'");
                }

                PlayedModel playedSong = new PlayedModel(id,streamCategory, streamSubcategory,streamSubcategoryChild,streamTitle);
                if(dataBasePlayedSongMap.containsKey(streamCategory)){
                    List<PlayedModel> playedModelList = dataBasePlayedSongMap.get(streamCategory);
                    playedModelList.add(playedSong);
                }else{
                    List<PlayedModel> playedModelList = new ArrayList<>();
                    playedModelList.add(playedSong);

                    dataBasePlayedSongMap.put(streamCategory,playedModelList);
                }

            } while (c.moveToNext());
        }
        c.close();

        return dataBasePlayedSongMap;
    }
}
