/*
 * Sends a GET to "/search" with the term and a page size of 50. The reply is parsed as a
 * DealsListingResponse and passed to the SearchHeader given at construction.
 */
package com.galrovan.search;

import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.DealsListingResponse;
import com.galrovan.ui.header.SearchHeader;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SearchRequester
{
	SearchHeader resultsCallback;

	public SearchRequester(SearchHeader callback)
	{
		this.resultsCallback = callback;
	}

	public void searchDeals(String searchTerm)
	{
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("search", searchTerm);
		getParams.put("per_page", "50");
		// Each search builds a new client, but all of them report to the single responseListener
		// field.
		new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.GET, "/search", getParams,
				TypeToken.get(DealsListingResponse.class), responseListener);
	}

	private ServerResponseListener responseListener = new ServerResponseListener()
	{
		@Override
		public void handleResponse(LocalError localError, Object object)
		{
			// Only a reply without a LocalError reaches the header; on error the method returns
			// without calling it.
			if (localError == null)
			{
				DealsListingResponse response = (DealsListingResponse)object;
				response.print();
				resultsCallback.onDealsLoaded(response);
			}
		}
	};
}
