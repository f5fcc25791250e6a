/*
 * Lists the entries of the selected category, where each entry is either a folder of tracks or a
 * single track. Entries come from SummaUtils.getCategoryContentList, and the screen title comes
 * from a static field set before display. Tapping a folder passes its tracks and title to
 * SubCategoryChildFragment through static setters and swaps that fragment in. Tapping a single
 * track builds a play queue of all single tracks the user may play, records the tapped one's
 * index, and launches PlayerActivity. Paid tracks need the stored purchase flag, and without it a
 * purchase dialog opens.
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
import com.syvevan.summa.MainActivity;
import com.syvevan.summa.PlayerActivity;
import com.syvevan.summa.R;
import com.syvevan.summa.adapters.SubCategoryAdapter;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.models.CategoryContentModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryFragment extends Fragment
{
	/**
	 * Static title shared by all instances; set it before the fragment creates its view.
	 */
	private static String mTitle=null;
	private SubCategoryAdapter mAdapter=null;

	@Override
	public View onCreateView(LayoutInflater p_inflater,ViewGroup p_container,Bundle p_savedInstanceState)
	{
		View view=p_inflater.inflate(R.layout.fragment_library,p_container,false);
		initControl(view);
		return view;
	}

	private void initControl(View p_view)
	{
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
		
		// The same list backs both the adapter and the click handler, so a row position indexes
		// directly into it.
		final List<CategoryContentModel> contentList=SummaUtils.getCategoryContentList();
		
		mAdapter=new SubCategoryAdapter(contentList,getActivity().getApplicationContext(),getActivity());
		
		libraryListView.setAdapter(mAdapter);
	
		libraryListView.setOnItemClickListener
		(
			new ListView.OnItemClickListener()
			{	@Override
				public void onItemClick(AdapterView<?> p_parent,View p_view,int p_position,long p_id)
				{
					SummaUtils.v("Selected Category Position : "+p_position);
					CategoryContentModel content=contentList.get(p_position);

					if(content!=null)
					{
						List<SubCategoryContentModel> subcategoryList=content.getSubCategoryList();

						// An entry counts as a folder only when its sub-list is non-null and
						// non-empty; anything else takes the single-track branch.
						if(subcategoryList!=null&&subcategoryList.size()>0)
						{
							// The child fragment reads these statics when it builds its view, so
							// they are set before it is created.
							SubCategoryChildFragment.setSubCategoryContentList(subcategoryList);
							SubCategoryChildFragment.setTitle(content.getContentTitle());
	
							SubCategoryChildFragment subCategoryChildFragment=new SubCategoryChildFragment();
							((MainActivity)getActivity()).switchFragment(subCategoryChildFragment,true,"SubCategoryChildFragment");
						}
						else
						{
							// A single track is in no folder: its play is stored without the last
							// folder opened.
							SubCategoryChildFragment.setTitle(null);
							if(SummaUtils.isConnectedToInternet(getActivity()))
							{
								String version=content.getVersion();

								// A version of "f" in any case marks a free track; paid tracks go
								// to the purchase check below.
								if(version.equalsIgnoreCase("f"))
								{
									List<SubCategoryContentModel> freeContentList=new ArrayList<SubCategoryContentModel>();
									// Position of the selected song within the playable list
									int songNumber=0;
		
									// The loop calls size() on every entry's sub-list, so each
									// entry needs a non-null list here.
									for(CategoryContentModel freeContent:contentList)
									{
										SummaUtils.v("Content Title : "+freeContent.getContentTitle());
		
										List<SubCategoryContentModel> freeSubCategoryList=freeContent.getSubCategoryList();
										SummaUtils.v("SubCategory List Size : "+freeSubCategoryList.size());
		
										String freeVersion=freeContent.getVersion();
		
										// Only free single tracks join the queue. For entries
										// [folder, B f, C p, D f] and a tap on D, the queue is [B,
										// D] and songNumber is 1.
										if(freeSubCategoryList.size()==0&&freeVersion.equalsIgnoreCase("f"))
										{
											// The entries are compared by reference, so the match
											// is the exact tapped object, even if another entry
											// has the same title.
											if(freeContent==content)
											{
												songNumber=freeContentList.size();
											}
											// Each single track is copied into a new
											// SubCategoryContentModel of title, URL and version,
											// the type PlayerActivity's list holds.
											freeContentList.add(new SubCategoryContentModel(freeContent.getContentTitle(),freeContent.getContentUrl(),freeContent.getVersion()));
										}
									}
		
									// An empty queue starts nothing, though the tapped free track
									// is always added, so this holds for that case.
									if(freeContentList.size()>0)
									{
										PlayerActivity.mSongNumber=songNumber;

										PlayerActivity.mSubCategorySongList=freeContentList;
		
										Intent intent=new Intent(getActivity(),PlayerActivity.class);
										startActivity(intent);
									}
								}
								else
								{
									// Reads the stored purchase flag through SummaUtils; without
									// it the purchase dialog opens instead of playback.
									boolean inAppPurchaseStatus=SummaUtils.getSelectedItemStatus("InAppPurchaseStatus",getActivity());
									
									if(inAppPurchaseStatus)
									{
										List<SubCategoryContentModel> songList=new ArrayList<SubCategoryContentModel>();
										// Position of the selected song within the playable list
										int songNumber=0;
			
										for(CategoryContentModel categoryContent:contentList)
										{
											SummaUtils.v("Content Title : "+categoryContent.getContentTitle());
			
											List<SubCategoryContentModel> contentSubCategoryList=categoryContent.getSubCategoryList();
											SummaUtils.v("SubCategory List Size : "+contentSubCategoryList.size());
			
											// With the purchase, every single track joins the
											// queue regardless of version. For [folder, B f, C p,
											// D f] and a tap on C, the queue is [B, C, D] and
											// songNumber is 1.
											if(contentSubCategoryList.size()==0)
											{
												if(categoryContent==content)
												{
													songNumber=songList.size();
												}
												songList.add(new SubCategoryContentModel(categoryContent.getContentTitle(),categoryContent.getContentUrl(),categoryContent.getVersion()));
											}
										}
			
										if(songList.size()>0)
										{
											PlayerActivity.mSongNumber=songNumber;

											PlayerActivity.mSubCategorySongList=songList;
			
											Intent intent=new Intent(getActivity(),PlayerActivity.class);
											startActivity(intent);
										}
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
				}
			}
		);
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
	 * Redraws the rows from the current list each time the fragment returns to the foreground.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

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
