/*
 * Runs the header of the main screens: seasonal theming, the cart, overflow and back buttons, a
 * cart badge, and search with live suggestions. Text edits wait a second before a SearchRequester
 * fetches deals, which come back through onDealsLoaded. The first five matches are cached per
 * query and shown in the Home's list view, and a later query that extends a cached one is filtered
 * locally without a request. Submitting text or picking a suggestion hands off to the Home's
 * presenter. The constructor only binds views, so setup must run before any button or search
 * listener works.
 */
package com.galrovan.ui.header;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galrovan.R;
import com.galrovan.animation.AnimationCallback;
import com.galrovan.animation.FadeInAnimation;
import com.galrovan.animation.FadeOutAnimation;
import com.galrovan.animation.ViewAnimation;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealDetailsBaseFragment;
import com.galrovan.controllers.common.search.SearchFragment;
import com.galrovan.models.deals.Deal;
import com.galrovan.models.deals.DealsListingResponse;
import com.galrovan.search.SearchRequester;
import com.galrovan.search.SearchSuggestionAdapter;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SearchHeader {
	/**
	 * headerVisible records whether the cart and overflow buttons are shown, and it gates the cart
	 * badge. searching is set on submit and cleared by any edit.
	 */
	private boolean headerVisible = true, searching;
	private int cartCount;
	/**
	 * Holds the trimmed field text from the last edit, which the delayed search and the suggestion
	 * adapter read when they run.
	 */
	private String query;
	private Home home;
	private View header, cartIcon, overflowButton, searchBar, searchLayout;
	private ImageView backArrow, searchBackArrow, searchIcon;
	private ImageButton clearButton;
	private EditText searchEditText;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Maps a query to at most five matching deals from its response.
	 */
	private Map<String, ArrayList<Deal>> resultsCache;
	private ImageView galrovanIcon;
	private TextView cartCountTextView;

	public SearchHeader(Home home, View contextView) {
		this.home = home;
		bindViews(contextView);
		applySeasonTheme();
	}

	private void bindViews(View v) {
		header = v.findViewById(R.id.header);
		searchLayout = v.findViewById(R.id.header_search_layout);
		cartIcon = v.findViewById(R.id.header_cart_icon);
		cartCountTextView = (TextView) v.findViewById(R.id.header_cart_item_count);
		overflowButton = v.findViewById(R.id.header_over_flow_menu_icon);
		searchBar = v.findViewById(R.id.search_header);
		searchBackArrow = (ImageView) v.findViewById(R.id.search_back_arrow);
		backArrow = (ImageView) v.findViewById(R.id.header_back_arrow);
		searchIcon = (ImageView) v.findViewById(R.id.search_icon_not_expanded);
		searchEditText = (EditText) v.findViewById(R.id.search_edit_text);
		clearButton = (ImageButton) v.findViewById(R.id.search_header_cross_button);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_search);

		// The Handler is created on the constructing thread, so the delayed search is posted back
		// to that thread's looper.
		handler = new Handler();
		resultsCache = new HashMap<String, ArrayList<Deal>>();
		galrovanIcon = (ImageView) v.findViewById(R.id.galrovan_icon);
	}

	private void applySeasonTheme() {
		int seasonalEvent = SeasonManager.getInstance().getSeasonalEvent();

		switch (seasonalEvent) {
			// Christmas season
			case 1:
				header.setBackgroundResource(R.drawable.frost_top);
				galrovanIcon.setImageResource(R.drawable.galrovan_logo_toolbar_xmas);
				break;

			// Valentine's season
			case 3:
				galrovanIcon.setImageResource(R.drawable.galrovan_logo_toolbar_valentines);
				cartCountTextView.setBackgroundDrawable(home.getResources().getDrawable(R.drawable.cart_bg));
				break;
		}
	}

	/**
	 * Call this once after construction. A second call would add another text watcher and send two
	 * requests per pause.
	 */
	public void setup() {
		setupSearch();
		setupButtonClickListeners();
	}

	private void setupButtonClickListeners() {
		searchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch();
			}
		});

		cartIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home.getPresenter().showCart();
			}
		});

		overflowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountMenuPopup accountMenuPopup = new AccountMenuPopup(home, overflowButton);
				accountMenuPopup.createMenu(OverflowMenuOptions.getOptions()).show();
			}
		});

		searchBackArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});

		backArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home.onBackPressed();
			}
		});

		searchIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch();
			}
		});
	}

	private void showSearch() {
		searchBar.setVisibility(View.VISIBLE);
		home.showSearchOverlay();
		// The suggestion click handler is set on each open, replacing any earlier one on the
		// Home's list view.
		setupSuggestionClicks();
		focusSearchInput();
	}

	private void setupSearch() {
		// A single instance lets each edit cancel the pending search before scheduling a new one.
		final Runnable searchRunnable = new Runnable() {
			public void run() {
				SearchRequester searchRequester = new SearchRequester(SearchHeader.this);
				searchRequester.searchDeals(query);
			}
		};

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setSearching(false);
				query = s.toString().trim();
				home.showSearchOverlay();

				progressBar.setVisibility(View.VISIBLE);
				// Typing "sof" and then "sofa" within a second cancels the first post, so only
				// "sofa" is requested.
				handler.removeCallbacks(searchRunnable);
				home.hideSearchListView();
				// The length test uses the untrimmed text while query is trimmed, so "ab " passes
				// and searches for "ab".
				if (s.toString().length() > 2) {

					// A cache hit shows suggestions at once and skips the network request.
					if (!showCachedResults()) {
						handler.postDelayed(searchRunnable, 1000);
					} else {
						progressBar.setVisibility(View.GONE);
					}

				} else {
					// Dropping to two characters or fewer clears the cache, so the next prefix
					// starts with nothing to reuse.
					resultsCache.clear();
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					home.showSearchOverlay();
				} else {
					home.hideSearchOverlay();
				}
			}
		});

		// For enter/search button pressed
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
				// A key event arrives for both press and release, so returning early on anything
				// but the press keeps Enter from acting twice.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}

				// A null event comes from an IME action, so any action ID that has no event, such
				// as Done, is treated like Search.
				if ((actionID == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String entered = searchEditText.getText().toString();

					// Blank input shows a message; otherwise the raw, untrimmed text is searched.
					if (StringUtils.isBlank(entered)) {
						MessageUtils.showMessage(home, home.getString(R.string.empty_search_string));
					} else {
						setSearching(true);
						searchFor(entered);
					}

					return true;
				}

				return false;
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace counts as empty, so tapping on a blank field closes search instead of
				// clearing it.
				boolean empty = searchEditText.getText().toString().trim().equals("");

				if (empty) {
					closeSearch();
				} else {
					// Clearing fires onTextChanged with empty text, which also empties the cache.
					searchEditText.setText("");
					focusSearchInput();
				}
			}
		});
	}

	public void closeSearch() {
		SearchFragment searchFragment = (SearchFragment) home.findFragment("searchFragment");
		DealDetailsBaseFragment dealFragment = (DealDetailsBaseFragment) home.findFragment("dealDetailFragment");

		// A visible search results page handles back itself, and on a deal page a plain back is
		// used. Elsewhere the keyboard and the field are cleared before going back.
		if (searchFragment != null && searchFragment.isVisible()) {
			searchFragment.handleBackPress();
		} else if (dealFragment != null && dealFragment.isVisible()) {
			home.onBackPressed();
		} else {
			hideKeyboard();
			searchEditText.setText("");
			home.onBackPressed();
		}
	}

	public void onSearchOpened() {
	}

	public void onSearchClosed() {
	}

	/**
	 * HashMap iteration order is unspecified, so the first cached prefix found wins, and a repeat
	 * of a cached query always counts as a hit. For example, a cached "sof" serves "sofa" by
	 * filtering its five deals, so the result holds at most five.
	 */
	private boolean showCachedResults() {

		if (resultsCache != null) {
			// If the new query starts with a cached query, filter its results and show them
			for (final Map.Entry<String, ArrayList<Deal>> entry : resultsCache.entrySet()) {
				final String previousQuery = entry.getKey();
				final ArrayList<Deal> previousResults = entry.getValue();

				if (query.startsWith(previousQuery)) {
					showSuggestions(filterDeals(previousResults, query));
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Keeps, in input order, the deals whose short title, title or keywords contain the query,
	 * with both sides compared trimmed and in lower case.
	 */
	public ArrayList<Deal> filterDeals(ArrayList<Deal> deals, String query) {
		final ArrayList<Deal> result = new ArrayList<Deal>();

		for (final Deal d : deals) {
			if (d.getShortTitle().trim().toLowerCase().contains(query.trim().toLowerCase())
				    || d.getTitle().trim().toLowerCase().contains(query.trim().toLowerCase())
				    || d.getKeywords().trim().toLowerCase().contains(query.trim().toLowerCase())) {
				result.add(d);
			}
		}

		return result;
	}

	/**
	 * Keeps the first 5 matches in response order and caches them under query as it stands when
	 * the response arrives. A response that arrives once the field is shorter than three
	 * characters is dropped, as onTextChanged asks for no suggestions then.
	 */
	public void onDealsLoaded(DealsListingResponse dealsListingResponse) {
		if (searchEditText.getText().toString().length() <= 2) {
			return;
		}
		// Counts the deals kept. The loop still scans the whole response but adds only the first
		// five matches.
		int limit = 0;
		final ArrayList<Deal> filtered = new ArrayList<Deal> ();

		for (Deal deal : dealsListingResponse.getDeals()) {
			if (deal.getShortTitle().trim().toLowerCase().contains(query.trim().toLowerCase())
				    || deal.getTitle().trim().toLowerCase().contains(query.trim().toLowerCase())
				    || deal.getKeywords().trim().toLowerCase().contains(query.trim().toLowerCase())) {
				if (limit < 5) {
					filtered.add(deal);
					limit++;
				}
			}
		}

		resultsCache.put(query, filtered);
		showSuggestions(filtered);
	}

	public void showSuggestions(ArrayList<Deal> deals) {
		SearchSuggestionAdapter adapter;

		home.showSearchListView();
		progressBar.setVisibility(View.GONE);
		// A new adapter on each update carries the current query along with the deals.
		adapter = new SearchSuggestionAdapter(home, R.layout.autocompletedropdown, deals, query);
		home.getSearchListView().setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void setupSuggestionClicks() {
		home.getSearchListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				Deal d = (Deal) home.getSearchListView().getItemAtPosition(pos);

				// An item with id "-1" runs a full search on its short title instead of opening a
				// deal.
				if (d.getId().equals("-1")) {
					searchFor(d.getShortTitle());
				} else {
					openDeal(d);
				}
			}
		});
	}

	public void showCartButtons() {
		// Acting only when the buttons are hidden keeps repeated calls from restarting the
		// fade-ins.
		if (!headerVisible) {
			headerVisible = true;
			new FadeInAnimation(cartIcon).setDuration(300).setListener(new AnimationCallback() {
				@Override
				public void onComplete(ViewAnimation viewAnimation) {
					cartIcon.setVisibility(View.VISIBLE);
				}
			}).start();
			new FadeInAnimation(overflowButton).setDuration(300).setListener(new AnimationCallback() {
				@Override
				public void onComplete(ViewAnimation viewAnimation) {
					overflowButton.setVisibility(View.VISIBLE);
				}
			}).start();

			// The badge comes back here only after headerVisible is set, which matches the gate in
			// showCartCountText.
			refreshCartCount();
		}
	}

	public void showSearchIcon() {
		searchIcon.setVisibility(View.VISIBLE);
	}

	public void hideCartButtons() {
		// This is set first so that a count update during the fade-out keeps the badge hidden.
		headerVisible = false;
		new FadeOutAnimation(cartIcon).setDuration(300).setListener(new AnimationCallback() {
			@Override
			public void onComplete(ViewAnimation viewAnimation) {
				cartIcon.setVisibility(View.GONE);
			}
		}).start();
		new FadeOutAnimation(overflowButton).setDuration(300).setListener(new AnimationCallback() {
			@Override
			public void onComplete(ViewAnimation viewAnimation) {
				overflowButton.setVisibility(View.GONE);
			}
		}).start();

		hideCartCount();
	}

	public void collapseSearchIcon() {
		hideCartButtons();
		searchIcon.setVisibility(View.GONE);
	}

	/**
	 * Closes any open results page before the presenter shows a fresh one. Unlike openDeal, it
	 * leaves the typed text and the search bar in place.
	 */
	private void searchFor(String query) {
		home.popBackStackInclusive("searchFragment");
		home.hideSearchOverlay();
		home.hideSearchListView();
		home.getPresenter().showSearch(query);
		hideKeyboard();
	}

	private void openDeal(Deal deal) {
		home.popBackStackInclusive("searchFragment");
		home.hideSearchOverlay();
		home.hideSearchListView();
		home.getPresenter().showDeal(deal.getId());
		hideKeyboard();
		resetSearch();
	}

	public void resetSearch() {
		searchEditText.setText("");
		searchBar.setVisibility(View.GONE);
	}

	public void hideSearchBar() {
		searchBar.setVisibility(View.GONE);
	}

	public void showSearchBar() {
		searchBar.setVisibility(View.VISIBLE);
	}

	public boolean isSearchBarShown() {
		// isShown is false when the bar or any of its ancestors is not visible, unlike a check of
		// the bar's own visibility.
		return searchBar.isShown();
	}

	/**
	 * The launcher badge is set to the count even when signed out. For example, "2" without a
	 * token hides the header badge yet sets the icon badge to 2.
	 */
	public void updateCartCount(String cartCount) {
		this.cartCount = AppUtils.parseIntOrZero(cartCount);
		if (StringUtils.isNotBlank(AppUtils.getAuthToken())) {
			showCartCountText(this.cartCount);
		} else {
			hideCartCount();
		}
		ShortcutBadger.applyCount(home, this.cartCount);
	}

	public int getCartCount() {
		return cartCount;
	}

	private void showCartCountText(int count) {
		cartCountTextView.setText("" + count);
		// The badge stays hidden while the buttons are faded out, even when the count is positive.
		if (headerVisible && count > 0) {
			cartCountTextView.setVisibility(View.VISIBLE);
		} else {
			hideCartCount();
		}
	}

	private void hideCartCount() {
		cartCountTextView.setVisibility(View.GONE);
	}

	private void refreshCartCount() {
		// This is called only from showCartButtons, so it does not need to check headerVisible. It
		// changes the badge's visibility but not its text.
		if (!AppUtils.getAuthToken().equals("") && cartCount != 0) {
			cartCountTextView.setVisibility(View.VISIBLE);
		} else {
			hideCartCount();
		}
	}

	private void focusSearchInput() {
		searchEditText.requestFocus();
		AppUtils.showKeyboard(home, searchEditText);
	}

	public void hideKeyboard() {
		AppUtils.hideKeyboard(home, searchEditText);
	}

	public void showSearchLayout() {
		searchIcon.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}

	public boolean getSearching() {
		return searching;
	}

	public void setSearching(boolean b) {
		searching = b;
	}
}
