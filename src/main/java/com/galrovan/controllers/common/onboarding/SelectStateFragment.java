/*
 * First-run and change-state screen: the user picks a state from a dropdown, and the see-deals
 * button stores it, subscribes to email for it, then fetches that state's categories. The saved id
 * is matched to a list index at start. fetchCategories shows the full-screen loader, and the
 * shared responseListener hides it, routes errors to showError and passes successful responses to
 * handleStateResponse. On success the categories are saved and the home pager replaces this
 * screen, with back-stack handling that depends on whether a state was saved before. Back closes
 * the activity when no state was ever saved.
 */
package com.galrovan.controllers.common.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.HomeViewPagerFragment;
import com.galrovan.data.EmailSubscriber;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.configuration.MainCategory;
import com.galrovan.models.configuration.SelectStateResponse;
import com.galrovan.models.locality.State;
import com.galrovan.ui.locality.StateDropdown;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectStateFragment extends BaseFragment implements StateSelectView {

    public static String TAG = "selectStateFragment";

    private Home home;
    private TextView welcomeText;
    private Button stateSpinner;
    private Button seeDealsButton;
    private TextView errorText;

    private ArrayList<State> states;
    /**
     * -1 when no state is saved or the saved id matches no loaded state; the id is then blank too.
     */
    private int selectedStateIndex;
    /**
     * Blank until a dropdown pick, or until the saved id matches a loaded state.
     */
    private String selectedStateId = "";
    /**
     * Sent with the id when saving; it starts as the stored name and is then replaced by each
     * dropdown pick.
     */
    private String selectedStateName = "";
    /**
     * Read once at start and never updated here, even after saving, so it still tells whether this
     * was a first run.
     */
    private String savedStateId = "";


    /**************************************************************************|
    |-------------------------------- BASE FUNCTIONS ---------------------------|
    |**************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();

        states = State.getAll();
        savedStateId = State.getSelectedStateId();
        selectedStateId = savedStateId;
        // The name is read from storage, not from the list, so it is kept even when the saved id
        // matches no loaded state.
        selectedStateName = State.getSelectedStateName();

        // Example: saved id b among states a, b, c gives index 1 and id b; an unmatched id gives
        // -1 and a blank id, which blocks saving until a pick.
        if (!StringUtils.isBlank(savedStateId)) {
            selectedStateIndex = -1;
            selectedStateId = "";
            for (int i = 0; i < states.size(); i++){
                if (states.get(i).getId().equals(savedStateId)) {
                    selectedStateIndex = i;
                    selectedStateId = savedStateId;
                    break;
                }
            }
        } else {
            selectedStateIndex = -1;
        }

        initViews(view);
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar turns white while this screen shows; back and success call setupStatusBar
        // to restore it.
        AppUtils.setStatusBarColor(home, R.color.white);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**************************************************************************|
    |------------------------------- BACK BUTTON -------------------------------|
    |**************************************************************************/
    @Override
    public boolean handleBackPress() {
        if (home != null) {
            if (StringUtils.isBlank(savedStateId)) {
                home.finish();
            } else {
                home.popBackStack();
                // Restores the app's status bar after leaving this screen's white one.
                AppUtils.setupStatusBar(home);
            }
        }
        // Always handled, so the default back behaviour never runs.
        return true;
    }



    /**************************************************************************|
    |------------------------------- INITIALISATION ----------------------------|
    |**************************************************************************/
    private void initViews(View view) {

        welcomeText = (TextView) view.findViewById(R.id.select_state_welcome);
        stateSpinner = (Button) view.findViewById(R.id.select_state_spinner);
        errorText = (TextView) view.findViewById(R.id.select_state_error);
        seeDealsButton = (Button) view.findViewById(R.id.select_state_see_deals);

        RippleHelper.applyRipple(stateSpinner);
        RippleHelper.applyRipple(seeDealsButton);

        StringUtils.isNotBlank(savedStateId);

        if(selectedStateIndex != -1){
            // A saved, matched state switches the greeting to the change-state wording and shows
            // its name.
            welcomeText.setText(getString(R.string.change_state));
            stateSpinner.setText(states.get(selectedStateIndex).getName());
        }
    }

    private void setListeners() {
        stateSpinner.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                StateDropdown dropdown = new StateDropdown(home, stateSpinner, 18);
                dropdown.show(states, selectedStateIndex, new StateDropdown.OnStateSelectedListener() {
                    @Override
                    public void onSelected(int position) {
                        // Index, id and name are set together, so the values stored on save all
                        // belong to the same state.
                        selectedStateIndex = position;
                        selectedStateId = states.get(position).getId();
                        selectedStateName = states.get(position).getName();

                        // A pick only changes the spinner's colour here; the chosen values live in
                        // the fields.
                        stateSpinner.setTextColor(getResources().getColor(R.color.text_title_color));
                    }
                }).show();
            }
        });
        seeDealsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();

                // A blank id means nothing was picked, including a saved id that matched no loaded
                // state.
                if (StringUtils.isBlank(selectedStateId)) {
                    MessageUtils.showMessage(home, getString(R.string.no_state_selected));
                } else {
                    // The state is persisted before the request, so it stays saved even if
                    // fetching categories then fails.
                    new EmailSubscriber(home).subscribe(selectedStateId);
                    State.setSelectedStateId(selectedStateId);
                    State.setSelectedStateName(selectedStateName);
                    fetchCategories();
                }
            }
        });
    }

    private void fetchCategories() {
        home.showFullScreenLoader();
        HashMap<String, String> parameters = new HashMap<String, String>();
        GalroVanHttpClient client = new GalroVanHttpClient();
        // The id is put into the path: id 12 gives /states/12/categories. The parameter map is
        // sent empty.
        client.request(GalroVanHttpClient.RequestType.GET, "/states/"+ selectedStateId +"/categories", parameters, TypeToken.get(SelectStateResponse.class), responseListener);
    }



    /**************************************************************************|
    |--------------------------------- SERVER REQUESTS -------------------------|
    |**************************************************************************/
    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            // The loader is hidden before the availability check, so it goes away even when the
            // fragment is gone.
            home.hideFullScreenLoader();
            // Stops before touching views once the fragment can no longer use them.
            if(AppUtils.isFragmentUnavailable(SelectStateFragment.this)){
                return;
            }
            if (error != null) {
                showError(error.errorMessage);
            } else {
                handleStateResponse((SelectStateResponse) response);
            }
        }
    };

    private void handleStateResponse(SelectStateResponse response) {
        if (response == null) {
            // A missing body with no error is shown as a plain error message.
            showError("For Developer: Select State Response is null in handleSelectStateResponse.");
        } else if (response.isSuccess()) {

            // success, launch home screen.
            MainCategory.saveCategoriesInPreferences(response.getCategories());
            // Undoes the white status bar set in onResume before the next screen appears.
            AppUtils.setupStatusBar(home);

             // savedStateId still holds the value from screen start, so this tells a first run
             // from a later change.
             if (StringUtils.isBlank(savedStateId)) { // clear the previous fragment
                 home.popBackStack();
             } else { // the user came back to this screen from somewhere else
                // Pops through the entry tagged homeViewPagerFragment, so the old home pager is
                // removed before a new one is added.
                home.popBackStackInclusive("homeViewPagerFragment");
             }

            home.showHeaderFragment(new HomeViewPagerFragment(), false);

        } else {
            // show the error.
            showError(response.getErrors());
        }
    }



    /**************************************************************************|
    |------------------------------ DISPLAY ERRORS -----------------------------|
    |**************************************************************************/
    @Override
    public void showError(String error) {
        // Shows whatever text it gets, whether from the server or the local null check.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    @Override
    public void hideLoading() {
        // Part of StateSelectView; this screen shows the loader itself in fetchCategories.
        home.hideFullScreenLoader();
    }
    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child fragment manager field to null by
            // reflection. A missing or inaccessible field is rethrown as a RuntimeException, so
            // detaching crashes instead of going on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
