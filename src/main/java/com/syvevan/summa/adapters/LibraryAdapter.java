/*
 * Shows library names as plain text rows, trimming surrounding whitespace before display. The
 * caller's list is read by reference, and rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.syvevan.summa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevan.summa.R;

import java.util.List;

public class LibraryAdapter extends BaseAdapter
{
    /**
     * getCount and getItem read this list with no null check.
     */
    private List<String> mLibraryNameList = null;
    private LayoutInflater mInflater;
    private Context mContext;

    public LibraryAdapter(List<String> libraryNameList, Context mContext)
    {
        this.mLibraryNameList = libraryNameList;
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    /**** Returns library list size ****/
    @Override
    public int getCount()
    {
        return mLibraryNameList.size();
    }

    /**** Returns the library name at the given position ****/
    @Override
    public String getItem(int position) {
        return mLibraryNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so ids do not tell rows apart.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // On first use the library row is inflated and its title view is cached in the tag;
        // recycled views reuse it.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.custom_library_row, null);
            holder.mLibraryTitleTV = convertView.findViewById(R.id.name_textview);
            convertView.setTag(holder);
        }

        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (mLibraryNameList != null)
        {
            // For example, "  Songs " displays as "Songs"; the string in the list stays unchanged.
            String title = mLibraryNameList.get(position).trim();
            holder.mLibraryTitleTV.setText(title);
        }
        return convertView;
    }

    /**** Holds the views of a custom library row ****/
    public class ViewHolder
    {
        TextView mLibraryTitleTV;
    }
}
