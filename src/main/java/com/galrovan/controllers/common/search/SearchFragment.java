/*
 * Shows search results inside Home. newInstance stores the query as an argument, and the first
 * view creation puts a CategoryDealsListingFragment for that query into the child container.
 * Between onStart and onStop, ValueHolder events on the EventBus update lastResultCount; once it
 * is set, a recreated view does not rebuild the listing. onResume shows Home's search bar for real
 * text queries, and back press pops the stack and resets Home's search state.
 */
package com.galrovan.controllers.common.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.CategoryDealsListingFragment;
import com.galrovan.data.ValueHolder;

import de.greenrobot.event.EventBus;

public class SearchFragment extends BaseFragment {

    /**
     * -1 means no result count has arrived yet; any posted value replaces it.
     */
    private int lastResultCount = -1;
    private String searchQuery;
    private Home home;

    public static SearchFragment newInstance(String searchString) {
        SearchFragment fragment = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("searchString", searchString);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the fragment is hosted by Home; other hosts fail this cast.
        home = ((Home) getActivity());

        // Once any count has arrived, a recreated view skips reloading and keeps the query already
        // held in this instance.
        if (lastResultCount == -1) {
            searchQuery = getArguments().getString("searchString", "");
            showResults(searchQuery);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A query containing the categories string is treated as category browsing, so the search
        // bar stays hidden.
        if (!searchQuery.isEmpty() && !searchQuery.contains(getString(R.string.categories))) {
            home.showSearchBar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so counts are received only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this method for any posted ValueHolder, matched by the method name and
     * parameter type.
     */
    public void onEvent(ValueHolder value) {
        lastResultCount = value.getValue();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public String getFragmentTag() {
        return "searchFragment";
    }

    @Override
    public boolean handleBackPress() {
        // Returning true marks the back press as consumed, so the host does not handle it again.
        home.popBackStack();
        home.hideSearchOverlay();
        home.resetSearch();
        return true;
    }

    private void showResults(String query) {
        CategoryDealsListingFragment dealsListingFragment = CategoryDealsListingFragment.newInstanceForSearch(query);

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // Zeros for all four animations make the swap instant.
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.search_frame_layout_for_fragment, dealsListingFragment, CategoryDealsListingFragment.TAG);
        // Allows the commit even after state has been saved, at the risk of this change being lost
        // on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
