/*
 * Builds one list row per track of the open folder: the title, an add or remove favourite icon and
 * a red or blue played dot. The favourite and played state come from the caches in SummaUtils,
 * keyed by CategoryFragment.getTitle(). Rows are recycled through a ViewHolder kept in each view's
 * tag, so every call sets each view's text, colour, visibility and listeners afresh. The favourite
 * icons write through SummaUtils.getDataBaseHelper() and then call notifyDataSetChanged so the
 * list redraws its rows.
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
import com.syvevan.summa.fragments.SubCategoryChildFragment;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.PlayedModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.List;

/**
 * Rows for the tracks of one folder, drawn as SubCategoryAdapter draws a single track: the title,
 * favourite icons and played dot, greyed while the track is paid and not bought.
 */
public class SubCategoryChildAdapter extends BaseAdapter
{
    /**
     * Held by reference as passed in, so getCount and getView always read the caller's current
     * list; a null list makes getCount throw.
     */
    private List<SubCategoryContentModel> mSubCategoryContentList = null;
    private LayoutInflater mInflater;
    /**
     * Used only to read the purchase switch from the preferences.
     */
    private Context mContext;
    /**
     * Supplies the message strings and hosts the alert dialogs raised by the favourite taps.
     */
    private FragmentActivity mActivity;

    /**
     * The inflater is made once here and reused for every new row.
     */
    public SubCategoryChildAdapter(List<SubCategoryContentModel> subCategoryContentList, Context mContext, FragmentActivity mActivity)
    {
        this.mSubCategoryContentList = subCategoryContentList;
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mActivity = mActivity;
    }

    /**** Returns track list size ****/
    @Override
    public int getCount() {
        return mSubCategoryContentList.size();
    }

    /**** Returns the track at the given position ****/
    @Override
    public SubCategoryContentModel getItem(int position) {
        return mSubCategoryContentList.get(position);
    }

    /**
     * Every row reports id 0, so the id cannot tell rows apart; callers must use the position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A null convertView means a fresh row whose views are looked up once and cached in a
        // holder. Otherwise the recycled row's holder is reused, and its views still show the
        // previous track until they are set below.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_category_row, null);
            holder.mTitleTV = convertView.findViewById(R.id.name_textview);
            holder.mCountTV = convertView.findViewById(R.id.count_textview);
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

        final SubCategoryContentModel content = mSubCategoryContentList.get(position);
        final String contentTitle = content.getSubCategoryTitle();
        // Both caches are keyed by this category title, not by the folder.
        final String categoryTitle = CategoryFragment.getTitle();
        holder.mTitleTV.setText(contentTitle);
        // The shared row layout also serves folder rows with a count and an arrow; they are hidden
        // on every call because a recycled view may arrive with them shown.
        holder.mCountTV.setVisibility(View.GONE);
        holder.mNextIV.setVisibility(View.GONE);

        // "p" marks a paid track, greyed and without favourite actions until the purchase
        boolean isLocked = content.getVersion().equalsIgnoreCase("p")
                && !SummaUtils.getSelectedItemStatus("InAppPurchaseStatus", mContext);
        // Both branches set a colour, so a recycled grey row turns black again once its new track
        // is open.
        holder.mTitleTV.setTextColor(isLocked ? Color.parseColor("#C8C8C8") : Color.BLACK);

        boolean isFavourite = false;
        // A category with no stored favourites returns null here and leaves isFavourite false.
        List<FavouriteModel> favouriteSongList = SummaUtils.getFavouriteMap().get(categoryTitle);
        if (favouriteSongList != null) {
            for (FavouriteModel favouriteModel : favouriteSongList) {
                // Title and URL must both match, ignoring case, so a same-titled track with
                // another URL is not marked.
                if (contentTitle.equalsIgnoreCase(favouriteModel.getFavouriteTitle()) && content.getSubCategoryUrl().equalsIgnoreCase(favouriteModel.getFavouriteUrl())) {
                    isFavourite = true;
                    break;
                }
            }
        }
        // Exactly one of the pair shows: the add icon until the track is a favourite, the remove
        // icon after.
        holder.mFavoriteIV.setVisibility(isFavourite ? View.GONE : View.VISIBLE);
        holder.mUnFavoriteIV.setVisibility(isFavourite ? View.VISIBLE : View.GONE);

        // Red dot when a play under this category has this title in this folder, blue otherwise
        boolean isPlayed = false;
        List<PlayedModel> playedList = SummaUtils.getPlayedSongMap().get(categoryTitle);
        if (playedList != null) {
            for (PlayedModel playedModel : playedList) {
                // For example, a play of "O Come, O Come" recorded under folder "NA" leaves that
                // title's row in folder "Advent" blue, because the folder title differs.
                if (playedModel.getPlayedTitle().equalsIgnoreCase(contentTitle) && playedModel.getPlayedSubCategoryChild().equalsIgnoreCase(SubCategoryChildFragment.getTitle())) {
                    isPlayed = true;
                    break;
                }
            }
        }
        holder.mRedDotIV.setVisibility(isPlayed ? View.VISIBLE : View.GONE);
        holder.mBlueDotIV.setVisibility(isPlayed ? View.GONE : View.VISIBLE);

        // Locked rows keep the icons and dot set above but return before any listener is attached,
        // so a tap does nothing.
        if (isLocked) {
            // A recycled row must not keep the actions of the open row it showed before.
            holder.mFavoriteIV.setOnClickListener(null);
            holder.mUnFavoriteIV.setOnClickListener(null);
            return convertView;
        }

        holder.mFavoriteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long records = SummaUtils.getDataBaseHelper().insertFavouriteSong(categoryTitle, contentTitle, content.getSubCategoryUrl());
                // Only a result above zero counts as added; anything else shows no message and
                // does not redraw.
                if (records > 0) {
                    String message = mActivity.getResources().getString(R.string.favorite_song_added_message);
                    SummaUtils.showAlertDialog(mActivity, message, false);
                    notifyDataSetChanged();
                }
            }
        });

        holder.mUnFavoriteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal matches on category and title only; the URL is not passed.
                long records = SummaUtils.getDataBaseHelper().deleteFavoriteSong(categoryTitle, contentTitle);
                if (records > 0) {
                    String message = mActivity.getResources().getString(R.string.remove_favorite_song_message);
                    SummaUtils.showAlertDialog(mActivity, message, false);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**** Holds the views of a custom category row ****/
    public class ViewHolder
    {
        TextView mTitleTV;
        TextView mCountTV;
        ImageView mNextIV;
        ImageView mFavoriteIV;
        ImageView mUnFavoriteIV;
        ImageView mBlueDotIV;
        ImageView mRedDotIV;
    }
}
