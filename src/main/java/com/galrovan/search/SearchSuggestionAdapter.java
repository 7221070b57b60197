/*
 * List adapter for autocomplete suggestions that shows each deal's short title. The first
 * case-insensitive match of the query is set in bold through HTML. The deal list and the query are
 * fixed at construction, so a new query needs a new adapter.
 */
package com.galrovan.search;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.models.deals.Deal;

import java.util.ArrayList;

public class SearchSuggestionAdapter extends BaseAdapter
{
	private Context context;
	private int layout;
	private ArrayList<Deal> deals;
	private String searchQuery;

	private LayoutInflater inflater;

	public SearchSuggestionAdapter(Context context, int textViewResourceId, ArrayList<Deal> deals, String searchQuery)
	{
		this.context = context;
		layout = textViewResourceId;
		this.deals = deals;
		this.searchQuery = searchQuery;
	}

	@Override
	public int getCount()
	{
		return deals.size();
	}

	@Override
	public Object getItem(int location)
	{
		return deals.get(location);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// reused.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null);
		TextView textView = (TextView) view.findViewById(R.id.textAutoComplete);

		String text = deals.get(position).getShortTitle();

		// Highlight the matched part of the title in bold
		if (text.trim().toLowerCase().contains((searchQuery.toLowerCase())))
		{
			try
			{
				// Example: title "Spa Day" and query "day" give startPosition 4 and endPosition 7,
				// which yields "Spa <b>Day</b>".
				int startPosition = text.toLowerCase().indexOf((searchQuery.toLowerCase()));
				int endPosition = startPosition + searchQuery.length();
				textView.setText(Html.fromHtml(text.substring(0, startPosition) + "<b>" +
				                               text.substring(startPosition, endPosition) + "</b>" + text.substring(endPosition)));
			}
			catch(Exception e)
			{
				// If building the bold markup throws, the title is shown as plain text without
				// HTML parsing.
				Log.d("Exception", e.toString());
				textView.setText(text);
			}
		}
		else
		{
			textView.setText(Html.fromHtml(text));
		}

		return view;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, whatever its position.
		return 0;
	}
}
