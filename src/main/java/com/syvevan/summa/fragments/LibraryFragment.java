/*
 * Shows the top-level list of libraries and lets the user open one. onCreateView inflates the
 * layout and hands it to initControl, which wires the share and about icons and fills the list
 * with the keys of the library map from SummaUtils. A tap looks the chosen name up again in that
 * same map, stores its categories and title in static holders, then asks MainActivity to show
 * CategoryFragment.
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

import androidx.fragment.app.Fragment;

import com.syvevan.summa.MainActivity;
import com.syvevan.summa.R;
import com.syvevan.summa.adapters.LibraryAdapter;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LibraryFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater p_inflater,ViewGroup p_container,Bundle p_savedInstanceState)
	{
		View view=p_inflater.inflate(R.layout.fragment_library,p_container,false);
		initControl(view);
		return view;
	}

	/**
	 * Finds every control by id in the inflated view, so the layout must contain the share, about
	 * and list views or findViewById returns null and the listener setup fails.
	 */
	private void initControl(View p_view)
	{
		ImageView shareButton=p_view.findViewById(R.id.share_imageview);
		shareButton.setOnClickListener
		(
			new View.OnClickListener()
			{	
				@Override
				public void onClick(View p_view)
				{
					// Any exception raised while building or starting the share chooser is caught
					// and ignored, so the tap simply has no effect.
					try
					{
						Intent shareIntent=new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
						// The shared text is the app's store page address built from this package
						// name.
						shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"\n\n");
						startActivity(Intent.createChooser(shareIntent,"choose one"));
					}
					catch(Exception exception)
					{
					}
				}
			}
		);

		ImageView aboutButton=p_view.findViewById(R.id.about_imageview);
		aboutButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View p_view)
				{
					AboutFragment aboutFragment=new AboutFragment();
					((MainActivity)getActivity()).switchFragment(aboutFragment,true,"AboutFragment");
				}
			}
		);

		final ListView libraryListView=p_view.findViewById(R.id.library_listview);

		// A TreeMap iterates its keys in ascending order, so the names list below is sorted and
		// row positions in the adapter match indexes into libraryNameList.
		final TreeMap<String,List<CategoryModel>> libraryMap=SummaUtils.getLibraryMap();
	
		final List<String> libraryNameList=new ArrayList<String>();

		// A null map leaves the list empty, so no rows are shown and no item click can reach the
		// lookup below.
		if(libraryMap!=null)
		{
			for(String libraryName:libraryMap.keySet())
			{
				libraryNameList.add(libraryName);
			}
		}
	
		LibraryAdapter libraryAdapter=new LibraryAdapter(libraryNameList,getActivity().getApplicationContext());
		libraryListView.setAdapter(libraryAdapter);

		libraryListView.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> p_parent,View p_view,int p_position,long p_id)
				{
					SummaUtils.v("Selected Library Position : "+p_position);

					// The position indexes the same list the adapter was built from. For example,
					// keys "A", "B", "C" give position 1 as "B".
					final String selectedLibraryName=libraryNameList.get(p_position);
	
					SummaUtils.v("Selected Library : "+selectedLibraryName);
					final List<CategoryModel> categoryList=libraryMap.get(selectedLibraryName);

					// Only a name still present in the map opens the next screen; otherwise the
					// tap does nothing.
					if(categoryList!=null)
					{
						SummaUtils.setSelectedLibraryCategoryList(categoryList);
	
						CategoryFragment categoryFragment=new CategoryFragment();
	
						// The title and category list are static, so both must be set before the
						// fragment is switched in and creates its view.
						CategoryFragment.setTitle(selectedLibraryName);
						
						((MainActivity)getActivity()).switchFragment(categoryFragment,true,"CategoryFragment");
					}
				}
			}
		);
	}
}
