/*
 * Holds one played entry: an id, a category, a subcategory, a subcategory child and a title. Each
 * value is set by the constructor and exposed through a getter, and there are no setters.
 */
package com.syvevan.summa.models;

public class PlayedModel
{
    /**
     * The single constructor overwrites every field initialiser, so getters see the -1 and null
     * defaults only if the caller passes them.
     */
    private int mPlayedId = -1;
    private String mPlayedCategory = null;
    private String mPlayedSubCategory = null;
    private String mPlayedSubCategoryChild = null;
    private String mPlayedTitle = null;

    public PlayedModel(int mPlayedId, String mPlayedCategory, String mPlayedSubCategory, String mPlayedSubCategoryChild, String mPlayedTitle) {
        this.mPlayedId = mPlayedId;
        this.mPlayedCategory = mPlayedCategory;
        this.mPlayedSubCategory = mPlayedSubCategory;
        this.mPlayedSubCategoryChild = mPlayedSubCategoryChild;
        this.mPlayedTitle = mPlayedTitle;
    }

    public int getPlayedId() {
        return mPlayedId;
    }
    public String getPlayedCategory() {
        return mPlayedCategory;
    }
    public String getPlayedSubCategory() {
        return mPlayedSubCategory;
    }
    public String getPlayedSubCategoryChild() {
        return mPlayedSubCategoryChild;
    }
    public String getPlayedTitle() {
        return mPlayedTitle;
    }
}
