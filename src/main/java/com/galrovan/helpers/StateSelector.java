/*
 * Drives state selection: it keeps the state picked so far, saves a chosen state and fetches that
 * state's categories, then replaces the screen stack with a fresh home pager. The saved id and
 * name are read at construction. selectStateByName only records a match, while confirmCurrentState
 * or selectState commit it. The categories request always uses currentStateId, so that field must
 * hold the chosen id before confirmStateChange runs.
 */
package com.galrovan.helpers;

import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.HomeViewPagerFragment;
import com.galrovan.controllers.common.onboarding.StateSelectView;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.configuration.MainCategory;
import com.galrovan.models.configuration.SelectStateResponse;
import com.galrovan.models.locality.State;
import com.galrovan.data.EmailSubscriber;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import permissions.runtime.core.PermissionCallback;

public class StateSelector {

    /**
     * Selection saved when this object was made; blank means no state had been chosen before,
     * which handleSelectStateResponse treats as the first-run path.
     */
    private String initialStateId   = "";
    private String currentStateId   = "";
    private String currentStateName = "";

    private Home home;
    private ArrayList<State> states;
    private StateSelectView view;

    public StateSelector(StateSelectView view, Home home) {
        this.view = view;
        this.home = home;

        states = State.getAll();

        initialStateId   = State.getSelectedStateId();
        currentStateId   = initialStateId;
        currentStateName = State.getSelectedStateName();
    }

    public void confirmCurrentState() {
        confirmStateChange(currentStateId, currentStateName);
    }

    public void selectState(String stateId, String stateName) {
        // Set first because loadCategories builds its URL from this field, not from the argument;
        // the name field is left unchanged.
        currentStateId = stateId;
        confirmStateChange(stateId, stateName);
    }

    private void confirmStateChange(final String stateId, final String stateName) {
        // With an empty permission list the two branches differ only in the email subscription;
        // each saves the state and loads categories.
        String[] permissions = {};
        PermissionPromptView.checkPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                EmailSubscriber emailSubscriber = new EmailSubscriber(home);
                emailSubscriber.subscribe(stateId);

                State.setSelectedStateId(stateId);
                State.setSelectedStateName(stateName);
                loadCategories();
            }

            @Override
            public void onDenied() {
                State.setSelectedStateId(stateId);
                State.setSelectedStateName(stateName);
                loadCategories();
            }
        });
    }

    /**
     * Case-insensitive match against the loaded states. On a hit it records the id and the
     * caller's spelling of the name but saves and loads nothing; on a miss the current selection
     * stays.
     */
    public boolean selectStateByName(String stateName) {
        for (State state : states) {
            if (state.getName().equalsIgnoreCase(stateName)) {
                currentStateId   = state.getId();
                currentStateName = stateName;
                return true;
            }
        }
        return false;
    }


    private void loadCategories() {
        HashMap<String, String> params = new HashMap<String, String>();
        new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.GET, "/states/" + currentStateId + "/categories", params, TypeToken.get(SelectStateResponse.class), categoriesListener);
    }

    private ServerResponseListener categoriesListener = new ServerResponseListener() {
        @Override
        public void handleResponse(final LocalError localError, final Object serverResponse) {
            view.hideLoading();
            if (localError != null) {
                view.showError(localError.errorMessage);

            } else {
                // The response is handled on the UI thread because handling it changes fragments.
                home.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SelectStateResponse response = (SelectStateResponse)serverResponse;
                        handleSelectStateResponse(response);
                    }
                });
            }
        }
    };

    private void handleSelectStateResponse(SelectStateResponse response) {
        if (response == null) {
            view.showError("For Developer: Select State Response is null in handleSelectStateResponse.");

        } else if (response.isSuccess()) {
            MainCategory.saveCategoriesInPreferences(response.getCategories());

            // First-time selection drops the selector and hides the splash; otherwise the stack is
            // unwound through the existing home pager before a new one is shown.
            if (StringUtils.isBlank(initialStateId)) {
                home.popBackStack();
                home.getPresenter().hideSplash();

            } else {
                home.popBackStackInclusive("homeViewPagerFragment");
            }
            home.showHeaderFragment(new HomeViewPagerFragment(),false);

        } else {
            view.showError(response.getErrors());
        }
    }
}
