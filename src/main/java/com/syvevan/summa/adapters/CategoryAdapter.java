/*
 * Feeds a list view with one row per category, showing its title, a file count and either a red or
 * a blue dot. getView adds up the sub-category entries under each category's contents to get the
 * count. It then checks the shared played-song map, keyed by CategoryFragment.getTitle(), to
 * choose the dot. A row matching the favourite string is checked against the favourites map under
 * that same key, and a row whose contents have no sub-entries compares played entries with its
 * contents. Rows are recycled through a ViewHolder kept in the view's tag, so each call sets every
 * visible state again.
 */
package com.syvevan.summa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevan.summa.R;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.fragments.CategoryFragment;
import com.syvevan.summa.models.CategoryContentModel;
import com.syvevan.summa.models.CategoryModel;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.PlayedModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The category list is held by reference, not copied, and getCount and getItem read it with no
 * null check.
 */
public class CategoryAdapter extends BaseAdapter
{
    private List<CategoryModel> mCategoryList = null;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The inflater comes from the given context, and the context is kept to read the favourite
     * string that marks the favourites row.
     */
    public CategoryAdapter(List<CategoryModel> categoryList, Context mContext)
    {
        this.mCategoryList = categoryList;
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    /**** Returns category list size ****/
    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    /**** Returns the category at the given position ****/
    @Override
    public CategoryModel getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so ids do not tell rows apart.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // On first use the row layout is inflated and its four views are cached in a holder stored
        // as the tag; a recycled view hands back that holder instead.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_category_row, null);
            holder.mCategoryTitleTV = convertView.findViewById(R.id.name_textview);
            holder.mCategoryCountTV = convertView.findViewById(R.id.count_textview);
            holder.mBlueDotIV = convertView.findViewById(R.id.blue_dot_imageview);
            holder.mRedDotIV = convertView.findViewById(R.id.red_dot_imageview);
            convertView.setTag(holder);
        }

        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (mCategoryList != null)
        {
            CategoryModel categoryData = mCategoryList.get(position);
            // The count is the total size of the sub-category lists over all contents; for
            // example, contents with 3 and 2 sub-entries plus one with a null list give 5.
            List<CategoryContentModel> categoryContentModelList = mCategoryList.get(position).getCategoryContentModelList();
            int count = 0;
            if (categoryContentModelList != null) {
                for (CategoryContentModel categoryContentModel : categoryContentModelList) {
                    List<SubCategoryContentModel> subCategoryModelList = categoryContentModel.getSubCategoryList();
                    if (subCategoryModelList != null) {
                        count = count + subCategoryModelList.size();
                    }
                }
            }

            String categoryTitle = categoryData.getCategoryTitle();
            holder.mCategoryTitleTV.setText(categoryTitle);

            List<PlayedModel> playedList = null;
            // Played entries are looked up by the current CategoryFragment title, not by this
            // row's title, so every row reads the same played list.
            Map<String, List<PlayedModel>> playedModelListMap = SummaUtils.getPlayedSongMap();
            if (playedModelListMap != null)
            {
                playedList = playedModelListMap.get(CategoryFragment.getTitle());
            }

            // Red dot when every file of the category has been played, blue dot otherwise
            if (count == 0)
            {
                // With no sub-entries, a row whose title equals the favourite string (case
                // ignored) takes the favourites path, and any other row is judged against its own
                // contents.
                if (categoryTitle.equalsIgnoreCase(mContext.getString(R.string.favourite)))
                {
                    List<Boolean> isOpened = new ArrayList<Boolean>();

                    Map<String, List<FavouriteModel>> favouriteSongMap = SummaUtils.getFavouriteMap();
                    // The list starts empty, so a null or empty map or a missing key leaves its
                    // size at 0.
                    List<FavouriteModel> favouriteList = new ArrayList<>();
                    if (favouriteSongMap != null  && favouriteSongMap.size() > 0)
                    {
                        if (favouriteSongMap.containsKey(CategoryFragment.getTitle()))
                        {
                            favouriteList = favouriteSongMap.get(CategoryFragment.getTitle());
                        }
                    }

                    if (playedList != null)
                    {
                        for (PlayedModel playedModel : playedList)
                        {
                            String category = playedModel.getPlayedCategory();
                            String subCategory = playedModel.getPlayedSubCategory();
                            // A played entry counts for favourites when its category is the
                            // current title and its sub-category is the literal "NA". Each match
                            // adds one element, so the list size is the number of matches.
                            if (category.equalsIgnoreCase(CategoryFragment.getTitle()) && subCategory.equalsIgnoreCase("NA"))
                            {
                                isOpened.add(true);
                            }
                        }
                        // Red needs at least one match and as many matches as favourites. For
                        // example, 2 favourites with 2 matching plays give red, 2 with 1 give
                        // blue, and 0 favourites with 0 matches stay blue.
                        if ((isOpened.size() > 0) && (isOpened.size() == favouriteList.size()))
                        {
                            holder.mRedDotIV.setVisibility(View.VISIBLE);
                            holder.mBlueDotIV.setVisibility(View.GONE);
                        }

                        else
                        {
                            holder.mRedDotIV.setVisibility(View.GONE);
                            holder.mBlueDotIV.setVisibility(View.VISIBLE);
                        }
                    }

                    else
                    {
                        holder.mRedDotIV.setVisibility(View.GONE);
                        holder.mBlueDotIV.setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    List<Boolean> openedSubContentList = new ArrayList<Boolean>();
                    if (playedList != null)
                    {
                        for (PlayedModel playedModel : playedList)
                        {
                            // On this path a played entry counts when its sub-category equals this
                            // row's title, case ignored.
                            if (playedModel.getPlayedSubCategory().equalsIgnoreCase(categoryTitle))
                            {
                                openedSubContentList.add(true);
                            }
                        }
                        // Here the content list stands in for the file total. Red only when at
                        // least one play matched, so a category with no contents stays blue.
                        if ((openedSubContentList.size() > 0) && (openedSubContentList.size() == categoryContentModelList.size()))
                        {
                            holder.mRedDotIV.setVisibility(View.VISIBLE);
                            holder.mBlueDotIV.setVisibility(View.GONE);
                        }

                        else
                        {
                            holder.mRedDotIV.setVisibility(View.GONE);
                            holder.mBlueDotIV.setVisibility(View.VISIBLE);
                        }
                    }

                    else
                    {
                        holder.mRedDotIV.setVisibility(View.GONE);
                        holder.mBlueDotIV.setVisibility(View.VISIBLE);
                    }
                    // Replaces the count of 0 with the number of contents, which is the number the
                    // count label shows below.
                    count = categoryContentModelList.size();
                }
            }

            else
            {
                // For rows with sub-entries, each played entry whose sub-category child equals a
                // content's title adds one for that content, so a single content can add several
                // times.
                List<Boolean> isOpened = new ArrayList<>();
                if (categoryContentModelList != null)
                {
                    for (CategoryContentModel contentModel : categoryContentModelList)
                    {
                        String subCategoryTitle = contentModel.getContentTitle();
                        if (playedList != null)
                        {
                            for (PlayedModel playedModel : playedList)
                            {
                                if (playedModel.getPlayedSubCategoryChild().equalsIgnoreCase(subCategoryTitle))
                                {
                                    isOpened.add(true);
                                }
                            }
                        }
                    }
                }

                // Red when the number of matches equals the sub-entry count; with a count of 5,
                // exactly 5 matching plays give red, while 4 or 6 leave it blue.
                if (isOpened.size() == count)
                {
                    holder.mRedDotIV.setVisibility(View.VISIBLE);
                    holder.mBlueDotIV.setVisibility(View.GONE);
                }

                else
                {
                    holder.mRedDotIV.setVisibility(View.GONE);
                    holder.mBlueDotIV.setVisibility(View.VISIBLE);
                }
            }

            // The favourites row hides its count; the other rows show it again, as a recycled row
            // may have hidden it.
            if (categoryTitle.equalsIgnoreCase(mContext.getString(R.string.favourite)))
            {
                holder.mCategoryCountTV.setVisibility(View.GONE);
            }

            else
            {
                // For example, a count of 5 shows "5 Files".
                String favoriteMusicCount = count + " " + "Files";
                holder.mCategoryCountTV.setText(favoriteMusicCount);
                holder.mCategoryCountTV.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**** Holds the views of a custom category row ****/
    public class ViewHolder
    {
        TextView mCategoryTitleTV;
        TextView mCategoryCountTV;
        ImageView mBlueDotIV;
        ImageView mRedDotIV;
    }
}
