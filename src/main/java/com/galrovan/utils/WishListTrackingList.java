/*
 * ArrayList that hands each collection given to addAll to the shared WishListCache before storing
 * it, so the cache loads items as they arrive; add and indexed addAll bypass the cache.
 */
package com.galrovan.utils;

import com.galrovan.wishlist.WishListCache;

import java.util.ArrayList;
import java.util.Collection;

public class WishListTrackingList<E> extends ArrayList {
    private WishListCache wishListCache;

    public WishListTrackingList() {
         wishListCache = WishListCache.getInstance();
    }

    @Override
    public boolean addAll(Collection collection){
        wishListCache.loadAll(collection);
        return super.addAll(collection);
    }
}
