/*
 * Toggles a deal's wish-list state optimistically. Constructing a WishListToggle at once flips the
 * deal's flag, mirrors the change into WishListCache, calls onStart and posts the new status to
 * "/wish_list". The response listener keeps the flip on success. On a transport error or a
 * rejected response it undoes the flip, then reports through the matching listener callback.
 */
package com.galrovan.wishlist;

import com.galrovan.AppConfig;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.AddToWishListResponse;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class WishListToggle
{
	private WishListListener listener;
	private BaseDeal deal;
	private WishListCache wishListCache;

	public WishListToggle(BaseDeal deal, WishListListener listener)
	{
		this.deal = deal;
		this.listener = listener;
		wishListCache = WishListCache.getInstance();
		// The requested status is computed before the flip, so it matches the flag's value once
		// submitWishListStatus has flipped it.
		submitWishListStatus(! deal.isAddedToWishList());
	}

	private void submitWishListStatus(boolean status)
	{
		// Flip the local state right away; it is flipped back if the request fails or the server rejects the change
		deal.setIsAddedToWishList(! deal.isAddedToWishList());

		if (deal.isAddedToWishList())
		{
			wishListCache.add(deal);
		}
		else
		{
			wishListCache.remove(deal);
		}

		listener.onStart();

		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("deal_id", deal.getId()));
		// Example: a deal not yet wish-listed is sent with status "1", and locally its flag
		// becomes true and it is added to the cache.
		params.add(new BasicNameValuePair("status", status ? "1" : "0"));
		params.add(new BasicNameValuePair("is_mobile", "1"));
		// The auth token and the access key go in the first list passed to postForm, kept apart
		// from the deal fields.
		getParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
		getParams.add(new BasicNameValuePair("access_key", AppConfig.ACCESS_KEY));
		new GalroVanHttpClient().postForm("/wish_list", getParams, params, TypeToken.get(AddToWishListResponse.class), responseListener);
	}

	private ServerResponseListener responseListener = new ServerResponseListener()
	{
		@Override
		public void handleResponse(LocalError localError, Object object)
		{
			try
			{
				if (localError != null)
				{
					// A failed request changed nothing on the server, so flip the flag back and sync the cache.
					deal.setIsAddedToWishList(! deal.isAddedToWishList());

					if (deal.isAddedToWishList())
					{
						wishListCache.add(deal);
					}
					else
					{
						wishListCache.remove(deal);
					}

					listener.onError(localError.errorMessage);
				}
				else
				{
					AddToWishListResponse response = (AddToWishListResponse)object;
					response.print();

					if (response.isSuccess())
					{
						listener.onSuccess(response);
					}
					else
					{
						// A reply that arrives but reports no success is undone the same way as a
						// transport error, then reported through onFailure with the server's
						// response.
						deal.setIsAddedToWishList(! deal.isAddedToWishList());

						if (deal.isAddedToWishList())
						{
							wishListCache.add(deal);
						}
						else
						{
							wishListCache.remove(deal);
						}

						listener.onFailure(response);
					}
				}
			}
			catch (Exception ex)
			{
				// Any exception during handling, such as a failed cast, is reported as onFailure
				// with an empty response. The flag and cache stay as they were when it was thrown.
				listener.onFailure(new AddToWishListResponse());
			}
		}
	};

	public interface WishListListener
	{
		public void onSuccess(AddToWishListResponse response);
		public void onError(String error);
		public void onStart();
		public void onFailure(AddToWishListResponse response);
	}
}
