/*
 * Holds one content entry: a title, a URL, a version string and its subcategory entries. Values
 * are set once in the constructor and read back through getters, and the class has no setters.
 */
package com.syvevan.summa.models;

import java.util.List;

public class CategoryContentModel
{
    private String mContentTitle = null;
    private String mContentUrl = null;
    private String mVersion = null;
    /**
     * The caller's list reference is stored and returned as is, so changes made through either
     * reference are shared.
     */
    private List<SubCategoryContentModel> mSubCategoryList = null;

    public CategoryContentModel(String mContentTitle, String mContentUrl, List<SubCategoryContentModel> mSubCategoryList, String mVersion) {
        this.mContentTitle = mContentTitle;
        this.mContentUrl = mContentUrl;
        this.mSubCategoryList = mSubCategoryList;
        this.mVersion = mVersion;
    }

    public String getContentTitle()
    {
        return mContentTitle;
    }
    public String getContentUrl()
    {
        return mContentUrl;
    }
    public List<SubCategoryContentModel> getSubCategoryList()
    {
        return mSubCategoryList;
    }

    public String getVersion() {
        return mVersion;
    }
}
