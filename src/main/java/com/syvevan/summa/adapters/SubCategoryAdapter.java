/*
 * Shows the contents of the current category, one row each. Contents with sub-entries get a file
 * count and a next arrow, and single items get favourite and unfavourite icons. A content's
 * version greys out paid rows until the stored "InAppPurchaseStatus" flag is set, and the
 * played-song map under CategoryFragment.getTitle() chooses the red or blue dot. For free or
 * purchased rows, the icons get click listeners that insert or delete the favourite through
 * SummaUtils.getDataBaseHelper(), show a dialog and call notifyDataSetChanged so the rows are
 * bound again.
 */
package com.syvevan.summa.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.syvevan.summa.models.CategoryContentModel;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.PlayedModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubCategoryAdapter extends BaseAdapter
{
    /**
     * Held by reference; getCount, getItem and the unfavourite listener all read it by position
     * with no null check on the list.
     */
    private List<CategoryContentModel> mCategoryContentList = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private FragmentActivity mActivity;

    /**
     * The activity supplies the resources and the host for the dialogs shown by the click
     * listeners.
     */
    public SubCategoryAdapter(List<CategoryContentModel> categoryContentList, Context mContext, FragmentActivity mActivity)
    {
        this.mCategoryContentList = categoryContentList;
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mActivity = mActivity;
    }

    /**** Returns category content list size ****/
    @Override
    public int getCount() {
        return mCategoryContentList.size();
    }

    /**** Returns the category content at the given position ****/
    @Override
    public CategoryContentModel getItem(int position) {
        return mCategoryContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder is final so the click listeners created below can switch its icons.
        final ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_category_row, null);
            holder.mCategoryTitleTV = convertView.findViewById(R.id.name_textview);
            holder.mCategoryCountTV = convertView.findViewById(R.id.count_textview);
            holder.mNextIV = convertView.findViewById(R.id.next_imageview);
            holder.mFavoriteIV = convertView.findViewById(R.id.favourite_imageview);
            holder.mUnFavoriteIV = convertView.findViewById(R.id.unfavourite_imageview);
            holder.mBlueDotIV = convertView.findViewById(R.id.blue_dot_imageview);
            holder.mRedDotIV = convertView.findViewById(R.id.red_dot_imageview);
            convertView.setTag(holder);
        }

        else
        {
            holder = (ViewHolder)convertView.getTag();
        }


        if (mCategoryContentList != null)
        {
            // True when the content is free to use without a purchase
            boolean isUnlocked = false;
            CategoryContentModel categoryData = mCategoryContentList.get(position);

            if (categoryData != null) {

                String contentTitle = categoryData.getContentTitle();
                holder.mCategoryTitleTV.setText(contentTitle);

                List<SubCategoryContentModel> subCategoryModelList = categoryData.getSubCategoryList();

                int count = 0;

                // Contents with sub-entries show only the next arrow. INVISIBLE keeps the icons'
                // space in the layout, while GONE on the other path frees the arrow's space.
                if (subCategoryModelList != null && subCategoryModelList.size() > 0) {
                    holder.mNextIV.setVisibility(View.VISIBLE);
                    holder.mFavoriteIV.setVisibility(View.INVISIBLE);
                    holder.mUnFavoriteIV.setVisibility(View.INVISIBLE);
                    count = subCategoryModelList.size();

                } else {
                    holder.mNextIV.setVisibility(View.GONE);
                    holder.mFavoriteIV.setVisibility(View.VISIBLE);
                    holder.mUnFavoriteIV.setVisibility(View.INVISIBLE);
                    // The content is stored on the favourite icon's tag, so that icon's listener
                    // reads the item from the clicked view rather than from a position.
                    holder.mFavoriteIV.setTag(categoryData);
                    String title = CategoryFragment.getTitle();
                    // The list starts empty, so a null title, an empty map or a missing key all
                    // mean the item is not a favourite.
                    List<FavouriteModel> favouriteSongList = new ArrayList<FavouriteModel>();
                    if (title != null) {
                        Map<String, List<FavouriteModel>> favouriteSongMap = SummaUtils.getFavouriteMap();
                        if (favouriteSongMap != null && favouriteSongMap.size() > 0) {
                            if (favouriteSongMap.containsKey(title)) {
                                favouriteSongList = favouriteSongMap.get(title);
                            }
                        }
                    }

                    if (favouriteSongList != null) {
                        boolean isContainsSong = false;
                        for (FavouriteModel favouriteModel : favouriteSongList) {
                            String favouriteSongTitle = favouriteModel.getFavouriteTitle();
                            String favouriteSongUrl = favouriteModel.getFavouriteUrl();
                            // A favourite matches only when both the title and the URL are equal,
                            // case ignored; the same title with a different URL stays unfavoured.
                            if (categoryData.getContentTitle().equalsIgnoreCase(favouriteSongTitle) && categoryData.getContentUrl().equalsIgnoreCase(favouriteSongUrl)) {
                                isContainsSong = true;
                                break;
                            }
                        }

                        // GONE here replaces the INVISIBLE set above, so only one of the two icons
                        // takes up space.
                        if (isContainsSong) {
                            holder.mFavoriteIV.setVisibility(View.GONE);
                            holder.mUnFavoriteIV.setVisibility(View.VISIBLE);
                        } else {
                            holder.mFavoriteIV.setVisibility(View.VISIBLE);
                            holder.mUnFavoriteIV.setVisibility(View.GONE);
                        }
                    }
                }

                // "f" marks free content, "p" paid content
                String contentVersion = categoryData.getVersion();
                if (contentVersion.equalsIgnoreCase("f")) {
                    holder.mCategoryTitleTV.setTextColor(Color.BLACK);
                    holder.mCategoryCountTV.setTextColor(Color.BLACK);
                    isUnlocked = true;

                } else if (contentVersion.equalsIgnoreCase("p")) {
                    // Paid content shows black once the purchase flag is set and grey otherwise.
                    // isUnlocked stays false either way, and the purchase check before the
                    // listeners covers the bought case.
                    if (SummaUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext)) {
                        holder.mCategoryTitleTV.setTextColor(Color.BLACK);
                        holder.mCategoryCountTV.setTextColor(Color.BLACK);

                    } else {
                        holder.mCategoryTitleTV.setTextColor(Color.parseColor("#C8C8C8"));
                        holder.mCategoryCountTV.setTextColor(Color.parseColor("#C8C8C8"));
                    }
                    isUnlocked = false;
                } else {
                    // Any version other than "f" or "p" is treated like "f": black text and
                    // unlocked.
                    holder.mCategoryTitleTV.setTextColor(Color.BLACK);
                    holder.mCategoryCountTV.setTextColor(Color.BLACK);
                    isUnlocked = true;
                }

                List<PlayedModel> playedList = null;
                Map<String, List<PlayedModel>> playedModelListMap = SummaUtils.getPlayedSongMap();
                if (playedModelListMap != null)
                {
                    playedList = playedModelListMap.get(CategoryFragment.getTitle());
                }

                // Single items hide the count and turn red when any played entry's title equals
                // the content title, case ignored; the first match ends the scan.
                if (count == 0)
                {
                    holder.mCategoryCountTV.setVisibility(View.GONE);
                    if (playedList != null)
                    {
                        boolean isContains = false;
                        for (PlayedModel playedModel : playedList) {
                            String playedSongTitle = playedModel.getPlayedTitle();
                            if (playedSongTitle.equalsIgnoreCase(contentTitle)) {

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

                else
                {
                    holder.mCategoryCountTV.setVisibility(View.VISIBLE);
                    // For example, 4 sub-entries show "4 Files".
                    String fileCount = count + " " + "Files";
                    holder.mCategoryCountTV.setText(fileCount);

                    // Each played entry whose sub-category child equals the content title adds
                    // one. Red only when the matches equal the count, so 4 sub-entries need
                    // exactly 4 matching plays.
                    List<Boolean> isOpened = new ArrayList<Boolean>();
                    if (playedList != null)
                    {
                        for (PlayedModel playedModel : playedList)
                        {
                            String subCategoryChild = playedModel.getPlayedSubCategoryChild();
                            if (subCategoryChild.equalsIgnoreCase(contentTitle))
                            {
                                isOpened.add(true);
                            }
                        }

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

                    else
                    {
                        holder.mRedDotIV.setVisibility(View.GONE);
                        holder.mBlueDotIV.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Listeners are attached only when the purchase flag is set or the row is unlocked;
            // for other rows this call attaches none.
            if (SummaUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext) || isUnlocked) {

                holder.mUnFavoriteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the content by the position captured when the row was bound,
                        // unlike the favourite listener, which reads it from the tag.
                        CategoryContentModel categoryContentModel = mCategoryContentList.get(position);
                        if (categoryContentModel != null) {

                            String title = categoryContentModel.getContentTitle();

                            String categoryTitle = CategoryFragment.getTitle();
                            // The favourite is deleted by category title and content title. The
                            // dialog and icon switch happen only when the returned value is above
                            // 0.
                            long records = SummaUtils.getDataBaseHelper().deleteFavoriteSong(categoryTitle, title);
                            if (records > 0) {

                                String message = mActivity.getResources().getString(R.string.remove_favorite_song_message);
                                SummaUtils.showAlertDialog(mActivity, message, false);

                                holder.mFavoriteIV.setVisibility(View.VISIBLE);
                                holder.mUnFavoriteIV.setVisibility(View.GONE);
                                // Binds all rows again so getView recomputes the icon state from
                                // the favourites map.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                holder.mFavoriteIV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        CategoryContentModel categoryContentModel = (CategoryContentModel) v.getTag();
                        if (categoryContentModel != null) {
                            String title = categoryContentModel.getContentTitle();
                            String audioUrl = categoryContentModel.getContentUrl();

                            String categoryTitle = CategoryFragment.getTitle();
                            // The favourite is stored with the category title, content title and
                            // URL. Only a returned value above 0 shows the added message and
                            // switches the icons.
                            long records = SummaUtils.getDataBaseHelper().insertFavouriteSong(categoryTitle, title, audioUrl);
                            if (records > 0) {
                                String message = mActivity.getResources().getString(R.string.favorite_song_added_message);
                                SummaUtils.showAlertDialog(mActivity, message, false);
                                holder.mFavoriteIV.setVisibility(View.GONE);
                                holder.mUnFavoriteIV.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        
        return convertView;
    }

    /**** Holds the views of a custom category row ****/
    public class ViewHolder
    {
        TextView mCategoryTitleTV;
        TextView mCategoryCountTV;
        ImageView mNextIV;
        ImageView mFavoriteIV;
        ImageView mUnFavoriteIV;
        ImageView mBlueDotIV;
        ImageView mRedDotIV;
    }
}
