/*
 * Holds one subcategory entry's title, URL and version string, set once in the constructor and
 * read through getters; no setters exist.
 */
package com.syvevan.summa.models;

public class SubCategoryContentModel
{

    private String mSubCategoryTitle = null;
    private String mSubCategoryUrl = null;
    private String mVersion = null;

    /**
     * Arguments are stored without checks, so null values pass straight through to the getters.
     */
    public SubCategoryContentModel(String subCategoryTitle, String subCategoryUrl, String version) {
        this.mSubCategoryTitle = subCategoryTitle;
        this.mSubCategoryUrl = subCategoryUrl;
        this.mVersion = version;
    }

    public String getSubCategoryTitle()
    {
        return mSubCategoryTitle;
    }
    public String getSubCategoryUrl()
    {
        return mSubCategoryUrl;
    }
    public String getVersion()
    {
        return mVersion;
    }



}
