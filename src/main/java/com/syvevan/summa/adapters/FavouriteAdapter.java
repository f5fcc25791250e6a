/*
 * Lists favourite items as rows that show only a title and a red or blue dot. The data starts as
 * the list passed to the constructor and can be rebuilt by setSubCategoryContentList. That method
 * turns each FavouriteModel from SummaUtils.getFavouriteList into a SubCategoryContentModel and
 * asks the list view to rebind. getView hides the arrow, count and favourite icon, then shows red
 * when the played-song map, under the current CategoryFragment title, holds a matching top-level
 * play.
 */
package com.syvevan.summa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvevan.summa.R;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.fragments.CategoryFragment;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.PlayedModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The row list is replaced as a whole by setSubCategoryContentList, and getCount and getItem read
 * it with no null check.
 */
public class FavouriteAdapter extends BaseAdapter
{
    private List<SubCategoryContentModel> mSubCategoryContentList = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private FragmentActivity mActivity;

    public FavouriteAdapter(List<SubCategoryContentModel> subCategoryContentList, Context mContext, FragmentActivity mActivity)
    {
        this.mSubCategoryContentList = subCategoryContentList;
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mActivity = mActivity;
    }

    /**** Returns favourite list size ****/
    @Override
    public int getCount() {
        return mSubCategoryContentList.size();
    }

    /**** Returns the favourite at the given position ****/
    @Override
    public SubCategoryContentModel getItem(int position) {
        return mSubCategoryContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so ids do not tell rows apart.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // On first use this inflates the shared category row layout and caches six of its views in
        // a holder stored as the tag; recycled views return that holder.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_category_row, null);
            holder.mSubContentTitleTV = convertView.findViewById(R.id.name_textview);
            holder.mCountTV = convertView.findViewById(R.id.count_textview);
            holder.mNextIV = convertView.findViewById(R.id.next_imageview);
            holder.mFavoriteIV = convertView.findViewById(R.id.favourite_imageview);
            holder.mBlueDotIV = convertView.findViewById(R.id.blue_dot_imageview);
            holder.mRedDotIV = convertView.findViewById(R.id.red_dot_imageview);
            convertView.setTag(holder);
        }

        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (mSubCategoryContentList != null)
        {
            SubCategoryContentModel subCategoryContentModel = mSubCategoryContentList.get(position);
            // A null entry leaves a recycled row showing whatever it last displayed.
            if (subCategoryContentModel != null)
            {
                String subCategoryTitle = subCategoryContentModel.getSubCategoryTitle();
                holder.mSubContentTitleTV.setText(subCategoryTitle);
                // These three views are hidden on every bind, so a recycled row never shows them.
                holder.mNextIV.setVisibility(View.GONE);
                holder.mCountTV.setVisibility(View.GONE);
                holder.mFavoriteIV.setVisibility(View.GONE);


                List<PlayedModel> playedList = null;
                Map<String, List<PlayedModel>> playedModelListMap = SummaUtils.getPlayedSongMap();
                if (playedModelListMap != null)
                {
                    playedList = playedModelListMap.get(CategoryFragment.getTitle());
                }

                // Red dot when this favourite has been played, blue dot otherwise
                if (playedList != null)
                {
                    boolean isContains = false;
                    for (PlayedModel playedModel : playedList) {
                        String playedSongTitle = playedModel.getPlayedTitle();
                        String playedSubCategory = playedModel.getPlayedSubCategory();
                        String playedSubChild = playedModel.getPlayedSubCategoryChild();

                        String playedCategory = playedModel.getPlayedCategory();
                        // A play matches only when its category is the current title, its title
                        // equals this favourite's title, and both its sub-category and
                        // sub-category child are the literal "NA", all compared with case ignored.
                        // The first match ends the scan.
                        if (CategoryFragment.getTitle().equalsIgnoreCase(playedCategory)
                                && playedSongTitle.equalsIgnoreCase(subCategoryTitle)
                                && playedSubCategory.equalsIgnoreCase("NA")
                                && playedSubChild.equalsIgnoreCase("NA"))
                        {
                            isContains = true;
                            break;
                        }
                    }

                    if (isContains)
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
        }

        return convertView;
    }

    /**
     * Rebuilds the rows from the favourites list. A null list leaves the adapter with an empty
     * list rather than null, and notifyDataSetChanged makes the list view bind the rows again.
     */
    public void setSubCategoryContentList()
    {
        List<FavouriteModel> favouriteSongList = SummaUtils.getFavouriteList();
        List<SubCategoryContentModel> temporaryList = new ArrayList<SubCategoryContentModel>();
        if (favouriteSongList != null)
        {
            for (FavouriteModel favouriteModel : favouriteSongList)
            {
                String title = favouriteModel.getFavouriteTitle();
                String audioUrl = favouriteModel.getFavouriteUrl();
                // Favourites carry no version, so an empty one fills that field.
                String version = "";
                temporaryList.add(new SubCategoryContentModel(title, audioUrl, version));
            }
        }

        // Assigned only after the new list is fully built.
        mSubCategoryContentList = temporaryList;
        notifyDataSetChanged();
    }

    /**** Holds the views of a custom category row ****/
    public class ViewHolder {
        TextView mSubContentTitleTV;
        TextView mCountTV;
        ImageView mNextIV;
        ImageView mFavoriteIV;
        ImageView mBlueDotIV;
        ImageView mRedDotIV;
    }
}
