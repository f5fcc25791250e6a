/*
 * Lists the tracks of one folder and starts playback for a tapped track. The track list and title
 * live in static fields, which another screen sets through setSubCategoryContentList and setTitle
 * before this fragment's view is created; the adapter is built on that same list. A tap checks
 * connectivity, then hands PlayerActivity a list and start index through its static fields: free
 * tracks get a free-only list, and other tracks need a stored purchase flag or lead to a purchase
 * prompt.
 */
package com.syvevan.summa.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvevan.summa.InAppPurchaseActivity;
import com.syvevan.summa.PlayerActivity;
import com.syvevan.summa.R;
import com.syvevan.summa.adapters.SubCategoryChildAdapter;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryChildFragment extends Fragment
{
	/**
	 * Shared by every instance of this fragment; it is replaced, not copied, by
	 * setSubCategoryContentList.
	 */
	private static List<SubCategoryContentModel> sSubcategoryList=new ArrayList<SubCategoryContentModel>();
	/**
	 * Static title, read when the view is built; null leaves the layout's default text.
	 */
	private static String mTitle=null;
	private SubCategoryChildAdapter mAdapter=null;
	
	@Override
	public View onCreateView(LayoutInflater p_inflater,ViewGroup p_container,Bundle p_savedInstanceState)
	{
		View view=p_inflater.inflate(R.layout.fragment_library,p_container,false);
		initControl(view);
		return view;
	}

	private void initControl(View p_view)
	{
		// The fragment reuses the library layout, hiding the about icon and changing the title.
		TextView titleTextView=p_view.findViewById(R.id.title_textview);

		if(getTitle()!=null)
		{
			titleTextView.setText(getTitle());
		}

		ImageView shareButton=p_view.findViewById(R.id.share_imageview);
		shareButton.setOnClickListener
		(
			new View.OnClickListener()
			{	
				@Override
				public void onClick(View p_view)
				{
					try
					{
						Intent shareIntent=new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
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
		aboutButton.setVisibility(View.GONE);

		final ListView libraryListView=p_view.findViewById(R.id.library_listview);
		
		// The adapter holds the static list as it stands now, so a later call to
		// setSubCategoryContentList does not change this adapter's rows.
		mAdapter=new SubCategoryChildAdapter(sSubcategoryList,getActivity().getApplicationContext(),getActivity());

		libraryListView.setAdapter(mAdapter);
	
		libraryListView.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> p_parent,View p_view,int p_position,long p_id)
				{
					// Connectivity is checked first; without it, neither playback nor the purchase
					// prompt is reached and only the message dialog appears.
					if(SummaUtils.isConnectedToInternet(getActivity()))
					{
						SubCategoryContentModel content=sSubcategoryList.get(p_position);
						String version=content.getVersion();

						// A version of "f" in any case marks a free track; any other value is
						// treated as paid.
						if(version.equalsIgnoreCase("f"))
						{
							SummaUtils.v("Selected Category Position : "+p_position);

							List<SubCategoryContentModel> freeContentList=new ArrayList<SubCategoryContentModel>();
							
							// Rebuilds the free subset on each tap. For versions [f, p, f, p] and
							// a tap on position 2, the list is [item0, item2] and the start index
							// is 1.
							for(SubCategoryContentModel freeContent:sSubcategoryList)
							{
								if(freeContent.getVersion().equalsIgnoreCase("f"))
								{
									freeContentList.add(freeContent);
								}
							}

							// Position of the selected song within the free-only list
							PlayerActivity.mSongNumber=freeContentList.indexOf(content);

							PlayerActivity.mSubCategorySongList=freeContentList;
							
							Intent intent=new Intent(getActivity(),PlayerActivity.class);
							startActivity(intent);
						}
						else
						{
							// Reads the stored purchase flag through SummaUtils; it gates every
							// non-free track.
							boolean inAppPurchaseStatus=SummaUtils.getSelectedItemStatus("InAppPurchaseStatus",getActivity());

							if(inAppPurchaseStatus)
							{
								SummaUtils.v("Selected Category Position : "+p_position);

								// With the purchase, the full list is passed, so the tapped
								// position is used as the start index unchanged.
								PlayerActivity.mSongNumber=p_position;
								PlayerActivity.mSubCategorySongList=sSubcategoryList;
								Intent intent=new Intent(getActivity(),PlayerActivity.class);
								startActivity(intent);
							}
							else
							{
								generatePurchaseAlertDialog();
							}
						}
					}
					else
					{
						String noInternetMessage=getResources().getString(R.string.internet_message);
						SummaUtils.showAlertDialog(getActivity(),noInternetMessage,false);
					}
				}
			}
		);
	}
	
	/**
	 * Must be called before the fragment is shown, because initControl reads the list only once.
	 */
	public static void setSubCategoryContentList(List<SubCategoryContentModel> p_songsList)
	{
		sSubcategoryList=p_songsList;
	}
	
	public static List<SubCategoryContentModel> getSubCategoryContentList()
	{
		return sSubcategoryList;
	}
	
	public static void setTitle(String p_title)
	{	
		mTitle=p_title;
	}
	
	public static String getTitle()
	{
		return mTitle;
	}

	/**
	 * Redraws the rows from the current list each time the fragment returns to the foreground, for
	 * example after the player or purchase screen closes.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		SummaUtils.v("OnResume Called");
		if(mAdapter!=null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a two-button dialog with no title bar that does not close on an outside touch; "yes"
	 * closes it and opens InAppPurchaseActivity, and "no" only closes it.
	 */
	private void generatePurchaseAlertDialog()
	{
		final Dialog purchaseAlertDialog=new Dialog(getActivity());

		purchaseAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		purchaseAlertDialog.setCanceledOnTouchOutside(false);
		purchaseAlertDialog.setContentView(R.layout.custom_option_alert_dialog);

		// Sizing the window to its content and giving it a transparent background lets the custom
		// layout set the dialog's visible shape.
		purchaseAlertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		purchaseAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button yesButton=purchaseAlertDialog.findViewById(R.id.yes_button);
		Button noButton=purchaseAlertDialog.findViewById(R.id.no_button);

		noButton.setOnClickListener
		(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					purchaseAlertDialog.dismiss();
				}
			}
		);

		yesButton.setOnClickListener
		(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					purchaseAlertDialog.dismiss();

					Intent intent=new Intent(getActivity(),InAppPurchaseActivity.class);
					startActivity(intent);
				}
			}
		);

		purchaseAlertDialog.show();
	}
}
