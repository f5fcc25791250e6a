/*
 * Holds one favourite's id, category, title and URL, all fixed by the constructor and read through
 * getters.
 */
package com.syvevan.summa.models;

public class FavouriteModel
{
    /**
     * The -1 default is always replaced by the constructor argument, so getFavouriteId returns
     * whatever id the caller supplied.
     */
    private int mFavouriteId = -1;
    private String mFavouriteCategory = null;
    private String mFavouriteTitle = null;
    private String mFavouriteUrl = null;

    public FavouriteModel(int mFavouriteId, String mFavouriteCategory, String mFavouriteTitle, String mFavouriteUrl) {
        this.mFavouriteId = mFavouriteId;
        this.mFavouriteCategory = mFavouriteCategory;
        this.mFavouriteTitle = mFavouriteTitle;
        this.mFavouriteUrl = mFavouriteUrl;
    }

    public int getFavouriteId() {
        return mFavouriteId;
    }
    public String getFavouriteCategory() {
        return mFavouriteCategory;
    }
    public String getFavouriteTitle() {
        return mFavouriteTitle;
    }
    public String getFavouriteUrl() {
        return mFavouriteUrl;
    }

}
