package com.galrovan.utils;

import com.galrovan.wishlist.WishListCache;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Raw ArrayList whose addAll(Collection) first hands every element to the WishListCache singleton.
 * add() and addAll(int, Collection) bypass the cache.
 */
public class CustomArrayList<E> extends ArrayList {
    private WishListCache collectionTracker;

    public CustomArrayList() {
         collectionTracker = WishListCache.getInstance();
    }

    @Override
    public boolean addAll(Collection collection){
        // The cache is fed before the list, so it already holds the items if the list insert
        // fails.
        collectionTracker.loadAll(collection);
        return super.addAll(collection);
    }
}
