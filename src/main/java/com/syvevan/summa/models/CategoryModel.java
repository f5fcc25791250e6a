/*
 * Pairs a category title with its content entries, set once in the constructor with no setters.
 */
package com.syvevan.summa.models;

import java.util.List;

public class CategoryModel
{

    private String mCategoryTitle = null;
    /**
     * The caller's list is kept by reference and returned unchanged by the getter.
     */
    private List<CategoryContentModel> mCategoryContentModelList = null;

    public CategoryModel(String categoryTitle, List<CategoryContentModel> categoryContentModelList) {
        this.mCategoryTitle = categoryTitle;
        this.mCategoryContentModelList = categoryContentModelList;
    }

    public String getCategoryTitle()
    {
        return mCategoryTitle;
    }
    public List<CategoryContentModel> getCategoryContentModelList()
    {
        return mCategoryContentModelList;
    }

}
