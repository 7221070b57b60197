/*
 * Runs a side navigation drawer with two linked lists: a RecyclerView of main categories and an
 * ExpandableListView showing the sub categories of whichever main category is selected.
 * onCreateView inflates the layout and wires the lists, and setUpDrawer must come after it,
 * because it uses the activity and drawerList stored there. setUpDrawer sizes the drawer, hooks up
 * the menu button and toggle, fills the main list and later selects its first entry. Taps on main
 * rows reach selectMainCategory through RecyclerTouchListener, which refills the shared
 * subCategories list. Taps on leaf rows are sent to the HomeViewPagerFragment passed to
 * setUpDrawer, and then the drawer closes.
 */
package com.galrovan.controllers.common.deals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.AppLaunchCounter;
import com.galrovan.views.adapters.drawer.MainCategoryAdapter;
import com.galrovan.views.adapters.drawer.SubCategoryAdapter;
import com.galrovan.models.configuration.MainCategory;
import com.galrovan.models.configuration.SubCategory;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the drawer state shared by the touch and list callbacks, so every callback reads the same
 * selected category and expanded group.
 */
public class HomeNavigationDrawerFragment extends Fragment {

    private static final String TAG = HomeNavigationDrawerFragment.class.getSimpleName();

    private RecyclerView drawerList;
    /**
     * Main categories shown in the drawer, set by setUpDrawer after dropping leading entries;
     * positions from the RecyclerView index into it.
     */
    private List<MainCategory> mainCategories = new ArrayList<>();
    private MainCategory selectedMainCategory;
    private ExpandableListView subCategoryList;
    private SubCategoryAdapter subCategoryAdapter;
    /**
     * This same list object is handed to SubCategoryAdapter and is only ever cleared and refilled,
     * never reassigned, so the adapter and the child click handler index the same data.
     */
    private List<SubCategory> subCategories = new ArrayList<>();
    /**
     * Index of the sub category group last expanded, or -1 when none has been expanded yet.
     */
    private int expandedGroup = -1;
    private HomeViewPagerFragment selectionListener;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Makes the first-launch auto open happen at most once for this fragment instance.
     */
    private boolean hasAutoOpened = false;
    private Home activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        // Cast assumes the hosting activity is a Home; any other host throws ClassCastException
        // here.
        activity = (Home) getActivity();
        setUpRecyclerView(layout);
        setUpDrawerTouchListener();
        return layout;
    }

    private void setUpRecyclerView(View layout) {
        drawerList = (RecyclerView) layout.findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(activity));
        setUpSubCategoryList(layout);
    }

    private void setUpSubCategoryList(View layout) {
        subCategoryList = (ExpandableListView) layout.findViewById(R.id.sub_category_expandable_list_view);
        subCategoryList.setGroupIndicator(null); // hide default expand arrow

        subCategoryAdapter = new SubCategoryAdapter(getContext(), subCategories);
        subCategoryList.setAdapter(subCategoryAdapter);
        setUpSubCategoryListeners();
    }

    private void setUpSubCategoryListeners() {
        subCategoryAdapter.setToggleListener(new SubCategoryAdapter.SubCategoryToggleListener() {
            @Override
            public void onToggle(boolean isExpanded, int position) {
                // The adapter reports the current state, so the handler does the opposite: an
                // expanded group collapses, a collapsed one expands with animation.
                if(isExpanded) {
                    subCategoryList.collapseGroup(position);
                } else {
                    subCategoryList.expandGroup(position, true);
                }
            }
        });

        subCategoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // keep only one group expanded at a time
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    subCategoryList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
                int lastVisiblePosition = subCategoryList.getLastVisiblePosition();
                // Near the bottom edge, scroll one item so the opened children come into view; for
                // example with last visible position 7, expanding group 6 scrolls, group 5 does
                // not.
                if (groupPosition >= lastVisiblePosition - 1) {
                    subCategoryList.smoothScrollByOffset(1);
                }
            }
        });
        subCategoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long l) {
                // The selected main category must already be set by selectMainCategory.
                String selectedCategory = subCategories.get(groupPosition).getLeafCategories().get(childPosition).getId();
                selectionListener.selectCategoryWithFilter(selectedMainCategory.getId(), selectedCategory);
                Tracker.trackEvent(activity, selectedCategory);
                drawerLayout.closeDrawers();
                // Returning true marks the click as consumed by this handler.
                return true;
            }
        });
        subCategoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                view.getLastVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setUpDrawerTouchListener() {
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectMainCategory(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // not used
            }
        }));
    }

    /**
     * Does nothing until onCreateView has created the adapter. Otherwise it swaps the sub category
     * data to the chosen main category, collapses every group and asks the adapter to redraw.
     */
    private void selectMainCategory(int position) {
        if(subCategoryAdapter != null) {
            subCategories.clear();
            selectedMainCategory = mainCategories.get(position);
            List<SubCategory> newSubCategories = mainCategories.get(position).getSubCategories();
            // A null or empty sub category list leaves subCategories empty, so the expandable list
            // shows no groups.
            if(newSubCategories != null && !newSubCategories.isEmpty()) {
                subCategories.addAll(newSubCategories);
            }
            // reset sub categories
            int groupCount = subCategoryAdapter.getGroupCount();
            for(int i = 0; i < groupCount; i++) {
                subCategoryList.collapseGroup(i);
            }
            subCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs at least two entries in mainCategories: the first is always dropped and index 0 of the
     * rest is then read.
     */
    public void setUpDrawer(final HomeViewPagerFragment selectionListener, List<MainCategory> mainCategories) {
        this.selectionListener = selectionListener;
        View drawerContainer = activity.findViewById(R.id.fragment_navigation_drawer);
        ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
        // Drawer width is 85 percent of the screen width, rounded; for example a 1080 px wide
        // screen gives 918 px.
        layoutParams.width = Math.round(AppUtils.getScreenWidth(activity) * .85f);
        ImageView iconWrapper = (ImageView) activity.findViewById(R.id.galrovan_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconWrapper.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.space_5_dip), 0, 0, 0);
        ImageButton navMenuBtn = (ImageButton) activity.findViewById(R.id.nav_menu_button);
        navMenuBtn.setVisibility(View.VISIBLE);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Posting delays syncState until the drawer layout has run, so the toggle indicator
        // matches the drawer's actual open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        navMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        int lastCategoryIndex = mainCategories.size();
        // skip the first category
        this.mainCategories = new ArrayList<>(mainCategories.subList(1, lastCategoryIndex));
        MainCategory firstCategory = this.mainCategories.get(0);
        // A store category with no sub categories would open an empty list, so it is removed when
        // it sits at the new first position.
        if(firstCategory != null && firstCategory.isStore() && (firstCategory.getSubCategories() == null || firstCategory.getSubCategories().isEmpty())) {
            this.mainCategories.remove(0);
        }
        MainCategoryAdapter drawerListAdapter = new MainCategoryAdapter(getActivity(), this.mainCategories);
        drawerList.setAdapter(drawerListAdapter);

        // select the first category once the list is laid out
        final int initialSelectedIndex= 0;
        // Delayed 500 ms so the rows are likely laid out. A row not laid out yet is not clicked,
        // and the category is still selected.
        drawerList.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getChildAt counts attached rows, so index 0 is the first row on screen,
                    // which right after setAdapter is adapter position 0.
                    View initialRow = drawerList.getChildAt(initialSelectedIndex);
                    if (initialRow != null) {
                        initialRow.performClick();
                    }
                    // Called directly so the sub categories load even when the row was not laid
                    // out and no click happened.
                    selectMainCategory(initialSelectedIndex);
                    // Opens the drawer on its own only on the first app launch with the version
                    // value checked here, and only once per instance.
                    if (AppLaunchCounter.getInstance().isFirstLaunch() &&
                            AppUtils.getCurrentAppVersion() == 29 &&
                            !hasAutoOpened) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                        hasAutoOpened = true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Callbacks for taps on RecyclerView rows, given the tapped row view and its adapter position.
     */
    public interface RecyclerClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the RecyclerView into row clicks and long presses with a
     * GestureDetector, because RecyclerView has no item click listener of its own.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private RecyclerClickListener callback;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener listener) {
            this.callback = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report a completed tap, which is how
                    // onInterceptTouchEvent tells a tap from a scroll or drag.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are found when the detector fires, using the row under the
                    // press point, and are not tied to intercept's return value.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Every event goes to the detector, and a click is reported only when a row lies under
            // the touch and the detector sees a single tap.
            if(child != null && callback != null && gestureDetector.onTouchEvent(e)) {
                callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Always false, so the RecyclerView and its rows still get the touch stream for
            // scrolling and other handling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
