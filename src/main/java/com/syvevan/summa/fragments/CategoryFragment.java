/*
 * Lists the categories of the currently selected library from SummaUtils and routes taps. The
 * favourite entry opens FavouriteFragment with this library's favourites; any other entry hands
 * its content list and title to SubCategoryFragment. Data for the next screen is passed through
 * static setters on SummaUtils and the target fragment before switchFragment is called. The static
 * title, set by whoever opens this screen, is shown in the header and doubles as the key into the
 * favourite map.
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

import com.syvevan.summa.MainActivity;
import com.syvevan.summa.R;
import com.syvevan.summa.adapters.CategoryAdapter;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.models.CategoryContentModel;
import com.syvevan.summa.models.CategoryModel;
import com.syvevan.summa.models.FavouriteModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance and outlives the fragment's view; setTitle
     * must be called before the fragment is shown.
     */
    private static String mTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        initControl(view);
        return view;
    }

    private void initControl(View view) {

        TextView titleTextView = view.findViewById(R.id.title_textview);

        // A null title leaves the layout's default header text.
        if(getTitle() != null){
            titleTextView.setText(getTitle());
        }

        ImageView shareImageView = view.findViewById(R.id.share_imageview);
        shareImageView.setVisibility(View.GONE);
        ImageView aboutImageView = view.findViewById(R.id.about_imageview);
        aboutImageView.setVisibility(View.GONE);

        ListView categoryListView = view.findViewById(R.id.category_listview);
        // Final so the click listener can index it; tap positions line up with the adapter rows
        // because the adapter is built from this same list.
        final List<CategoryModel> categoryList = SummaUtils.getSelectedLibraryCategoryList();

        CategoryAdapter categoryAdapter = new CategoryAdapter(categoryList, getActivity().getApplicationContext());
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                SummaUtils.v("Selected Category Position : " + position);

                CategoryModel category = categoryList.get(position);
                if (category != null) {

                    String selectedCategory = category.getCategoryTitle();
                    SummaUtils.v("Selected Category : " + selectedCategory);

                    // The favourite row is recognised by a case-insensitive match on its title
                    // against the localized string, so changing that string resource changes which
                    // row qualifies.
                    if(selectedCategory.equalsIgnoreCase(getString(R.string.favourite))){

                        // Favourites are cached by category, and this library's title is the key;
                        // for example, a title of "Prayers" shows only the favourites saved under
                        // "Prayers".
                        Map<String,List<FavouriteModel>> dataBaseFavouriteMap = SummaUtils.getFavouriteMap();
                        List<FavouriteModel> favouriteModelList = new ArrayList<>();
                        if(dataBaseFavouriteMap != null && dataBaseFavouriteMap.size() > 0){

                            if(dataBaseFavouriteMap.containsKey(CategoryFragment.getTitle()))
                                favouriteModelList = dataBaseFavouriteMap.get(CategoryFragment.getTitle());
                        }
                        // With no favourites for this key, the tap does nothing.
                        if(favouriteModelList.size() > 0) {
                            // Set before the fragment is created, because FavouriteFragment reads
                            // SummaUtils.getFavouriteList while building its view.
                            SummaUtils.setFavouriteList(favouriteModelList);
                            FavouriteFragment favouriteFragment = new FavouriteFragment();
                            ((MainActivity)getActivity()).switchFragment(favouriteFragment, true, "FavouriteFragment");
                        }
                    }else{

                        List<CategoryContentModel> categoryContentList = category.getCategoryContentModelList();
                        if (categoryContentList != null) {

                            // The content list and the title are both stored before the switch, so
                            // the next screen has them when it starts.
                            SummaUtils.setCategoryContentList(categoryContentList);

                            SubCategoryFragment.setTitle(category.getCategoryTitle());
                            SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                            ((MainActivity) getActivity()).switchFragment(subCategoryFragment, true, "SubCategoryFragment");
                        }
                    }
                }
            }
        });

        // This info icon and the sharing icon below use different ids from the share and about
        // icons hidden above, so they stay active on this screen.
        ImageView infoImageView = view.findViewById(R.id.info_imageview);
        infoImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutFragment aboutFragment = new AboutFragment();
                ((MainActivity) getActivity()).switchFragment(aboutFragment, true, "AboutFragment");
            }
        });

        ImageView sharingImageView = view.findViewById(R.id.sharing_imageview);
        sharingImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception while building or starting the chooser is caught and ignored, so a
                // failed share leaves the screen as it was.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String Subject = getString(R.string.app_name);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
                    // The shared text is the app's store-listing link, built from the package name
                    // and followed by two newlines.
                    String Text = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, Text);
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Static, so callers set it without an instance, before creating and showing the fragment.
     */
    public static void setTitle(String title){
        mTitle=title;
    }

    public static String getTitle(){
        return mTitle;
    }
}
