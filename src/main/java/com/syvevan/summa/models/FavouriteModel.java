package com.syvevan.summa.models;

public class FavouriteModel
{
    private int mFavouriteId = -1;
    private String mFavouriteCategory = null;
    private String mFavouriteTile = null;
    private String mFavouriteUrl = null;

    public FavouriteModel(int mFavouriteId, String mFavouriteCategory, String mFavouriteTile, String mFavouriteUrl) {
        this.mFavouriteId = mFavouriteId;
        this.mFavouriteCategory = mFavouriteCategory;
        this.mFavouriteTile = mFavouriteTile;
        this.mFavouriteUrl = mFavouriteUrl;
    }

    public int getFavouriteId() {
        return mFavouriteId;
    }
    public String getFavouriteCategory() {
        return mFavouriteCategory;
    }
    public String getFavouriteTile() {
        return mFavouriteTile;
    }
    public String getFavouriteUrl() {
        return mFavouriteUrl;
    }

}
