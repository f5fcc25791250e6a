/*
 * Shows the favourites that SummaUtils holds for the chosen category. Each FavouriteModel becomes
 * a SubCategoryContentModel carrying its title and URL, so the player can treat the favourites as
 * an ordinary track list. When the device is online, tapping an item clears the
 * SubCategoryFragment and SubCategoryChildFragment titles and hands the list and the tapped index
 * to PlayerActivity through static fields before starting it. onResume asks the adapter to refresh
 * through setSubCategoryContentList.
 */
package com.syvevan.summa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvevan.summa.PlayerActivity;
import com.syvevan.summa.R;
import com.syvevan.summa.adapters.FavouriteAdapter;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment {

    /**
     * Kept so onResume can reach the adapter; it stays null until initControl runs from
     * onCreateView.
     */
    private FavouriteAdapter mAdapter = null;
    private static String mTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        initControl(view);
        return view;
    }

    private void initControl(View view) {

        TextView titleTextView = view.findViewById(R.id.title_textview);
        titleTextView.setText(getString(R.string.favourite));

        ImageView shareImageView = view.findViewById(R.id.share_imageview);
        shareImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String Subject = getString(R.string.app_name);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
                    String Text = "https://play.google.com/store/apps/details?id="
                            + getActivity().getPackageName() + "\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, Text);
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        // Set by CategoryFragment before this fragment is created; a null value leaves the list
        // below empty.
        List<FavouriteModel> favouriteModelList = SummaUtils.getFavouriteList();

        // Final and shared by the adapter and the click listener, so a tapped position indexes the
        // same items the adapter shows.
        final List<SubCategoryContentModel> songList = new ArrayList<>();

        if(favouriteModelList != null){

            for (FavouriteModel favouriteModel: favouriteModelList) {
                // Only the title and URL are carried over; the third field is left as an empty
                // string.
                SubCategoryContentModel subCategoryContentModel = new SubCategoryContentModel(favouriteModel.getFavouriteTitle(),favouriteModel.getFavouriteUrl(),"");
                songList.add(subCategoryContentModel);
            }
        }

        ListView favouriteListView = view.findViewById(R.id.library_listview);

        favouriteListView.setAdapter(mAdapter = new FavouriteAdapter(songList,
                getActivity().getApplicationContext(),getActivity()));

        favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Without a connection the player is not opened, and an alert shows the internet
                // message instead.
                boolean isUserConnected = SummaUtils.isConnectedToInternet(getActivity());
                if (isUserConnected) {
                    SummaUtils.v("Selected Category Position : " + position);

                    SubCategoryFragment.setTitle(null);
                    SubCategoryChildFragment.setTitle(null);

                    // These static fields are the player's only input, since the Intent below
                    // carries no extras; they must be set before startActivity. Position 2, for
                    // example, makes the player start at the third favourite.
                    PlayerActivity.mSongNumber = position;
                    PlayerActivity.mSubCategorySongList = songList;

                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                    startActivity(i);

                } else {
                    String internetMessage = getResources().getString(R.string.internet_message);
                    SummaUtils.showAlertDialog(getActivity(), internetMessage, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        SummaUtils.v("FavouriteFragment onResume Called");

        // The null guard covers onResume running when initControl has not yet created the adapter.
        if(mAdapter != null){
            mAdapter.setSubCategoryContentList();
        }

    }
}
