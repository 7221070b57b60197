/*
 * Inflates a detached header that states how many results a search returned. getView hands it to
 * the caller, and showResultCount reveals the count line.
 */
package com.galrovan.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrovan.R;

public class SearchResultHeader
{
	private View view;

	private TextView countText;

	public SearchResultHeader(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.search_result_header_view, null, false);
		countText = (TextView) view.findViewById(R.id.search_result_count_text_view);
	}

	public View getView()
	{
		return view;
	}

	public void showResultCount(String searchQuery, int count)
	{
		countText.setVisibility(View.VISIBLE);
		// count is passed twice: first to pick the plural form, then as a format argument next to
		// the query.
		String message = countText.getResources().getQuantityString(R.plurals.plural_results_found, count, count, searchQuery);
		countText.setText(Html.fromHtml(message));
	}
}
