/*
 * Inflates a detached header for a bestseller list. getView hands it to the caller to attach, and
 * showNoResultsFor later reveals its message with the query filled in.
 */
package com.galrovan.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrovan.R;

public class SearchBestsellerHeader
{
	private View view;

	private TextView emptyResultsText;

	public SearchBestsellerHeader(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root and attachToRoot false, the view has no parent until the caller adds
		// it.
		view = inflater.inflate(R.layout.search_bestseller_header_view, null, false);
		emptyResultsText = (TextView) view.findViewById(R.id.empty_search_result_bestsellers);
	}

	public View getView()
	{
		return view;
	}

	public void showNoResultsFor(String searchQuery)
	{
		emptyResultsText.setVisibility(View.VISIBLE);
		String message = emptyResultsText.getResources().getString(R.string.no_result_found_bestsellers, searchQuery);
		// Html.fromHtml renders any markup in the formatted string, including markup typed into
		// the query.
		emptyResultsText.setText(Html.fromHtml(message));
	}
}
