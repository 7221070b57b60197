/*
 * Process-wide cache of wish-listed deals, keyed by each deal's id parsed to an int.
 * WishListToggle adds or removes a deal as its flag flips. loadAll syncs a batch according to each
 * deal's flag, and contains answers membership.
 */
package com.galrovan.wishlist;

import com.galrovan.models.deals.BaseDeal;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.SerializableSparseArray;

import java.util.Collection;

public class WishListCache
{
	private SerializableSparseArray<BaseDeal> deals;

	private static WishListCache instance = null;

	private WishListCache()
	{
		deals = new SerializableSparseArray<BaseDeal>();
	}

	public static WishListCache getInstance()
	{
		if (instance == null)
		{
			instance = new WishListCache();
			return instance;
		}
		else
		{
			return instance;
		}
	}

	public void add(BaseDeal deal)
	{
		// Ids that parse to the same int share one slot, so the later deal replaces the earlier
		// one.
		deals.put(AppUtils.parseIntOrZero(deal.getId()), deal);
	}

	public void remove(BaseDeal deal)
	{
		deals.remove(AppUtils.parseIntOrZero(deal.getId()));
	}

	public void clear()
	{
		deals = new SerializableSparseArray<BaseDeal>();
	}

	public void loadAll(Collection<BaseDeal> deals)
	{
		// A null collection leaves the cache untouched, and deals absent from the collection keep
		// their entries.
		if (deals != null)
		{
			for (BaseDeal deal : deals)
			{
				if (deal.isAddedToWishList())
				{
					this.deals.put(AppUtils.parseIntOrZero(deal.getId()), deal);
				}
				else
				{
					this.deals.remove(AppUtils.parseIntOrZero(deal.getId()));
				}
			}
		}
	}

	public boolean contains(BaseDeal deal)
	{
		return (this.deals.get(AppUtils.parseIntOrZero(deal.getId())) != null);
	}
}
