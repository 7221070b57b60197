/*
 * Lets a user change their state, either by picking one from a dropdown or by detecting it from
 * the device location. onViewCreated loads every known state and the saved state id, turns that id
 * into a list index, then finds the views and wires the listeners. The dropdown keeps the index
 * and id fields in step. Saving, or a location that matches a state, hands the work to
 * StateSelector, which receives this fragment as its StateSelectView so it can call showError and
 * hideLoading. Back closes the whole activity when no state was saved before, and otherwise
 * returns to the previous screen.
 */
package com.galrovan.controllers.common.onboarding;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import permissions.runtime.core.PermissionCallback;
import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.StateSelector;
import com.galrovan.helpers.location.StateCallback;
import com.galrovan.helpers.location.StateLocator;
import com.galrovan.models.locality.State;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.ui.locality.StateDropdown;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;

import java.util.ArrayList;

public class HomepageSelectStateFragment extends BaseFragment implements StateSelectView {

    public static String TAG = "homepageSelectStateFragment";

    private Home home;
    private StateSelector stateSelector;
    private View useLocationContainer;
    private CheckBox useLocationCheckBox;
    private Button stateSpinner;
    private Button saveStateButton;
    private TextView errorText;
    /**
     * Built in onViewCreated, before the listeners exist, because the checkbox handler uses it;
     * activity results must be forwarded to it through onActivityResult.
     */
    private StateLocator locationHelper;

    private ArrayList<State> states;
    /**
     * Position of the chosen state in states, or -1 for none; it presets the dropdown and supplies
     * the name passed on save.
     */
    private int selectedStateIndex;
    /**
     * Starts as the saved id when it matches a loaded state and changes only when a dropdown item
     * is picked, so a blank value means no known state is chosen.
     */
    private String selectedStateId = "";
    /**
     * The id persisted before this screen opened; it is never changed here and only decides what
     * the back press does.
     */
    private String savedStateId = "";


    /**************************************************************************|
    |-------------------------------- BASE FUNCTIONS ---------------------------|
    |**************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homepage_select_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();

        locationHelper = new StateLocator(home, true);

        // Both values are read before the lookup below, which needs the list and the saved id.
        states = State.getAll();
        savedStateId = State.getSelectedStateId();
        selectedStateId = savedStateId;

        // If the saved id matches none of the loaded states, the index is -1 and the id blank, as
        // when no state is saved.
        if (!StringUtils.isBlank(savedStateId)) {
            // Example: with state ids a, b, c and saved id b, the loop stops at i = 1, giving
            // index 1 and id b; with saved id z, the loop ends with -1 and a blank id.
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

        // The selector is given this fragment as its view so it can report errors and end loading
        // here.
        stateSelector = new StateSelector(this, home);
        // initViews must run first because setListeners attaches to the views it finds.
        initViews(view);
        setListeners();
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
        // The press is always reported as handled, even when home is null and nothing happens.
        if (home != null) {
            // With no saved state there is no earlier screen to return to, so the activity is
            // closed instead.
            if (StringUtils.isBlank(savedStateId)) {
                home.finish();
            } else {
                home.popBackStack();
            }
        }
        return true;
    }



    /**************************************************************************|
    |------------------------------- INITIALISATION ----------------------------|
    |**************************************************************************/
    private void initViews(View view) {

        stateSpinner = (Button) view.findViewById(R.id.select_state_spinner);
        errorText = (TextView) view.findViewById(R.id.select_state_error);
        saveStateButton = (Button) view.findViewById(R.id.save_state);
        useLocationCheckBox = (CheckBox) view.findViewById(R.id.use_current_location_checkbox);
        useLocationContainer = view.findViewById(R.id.use_current_location_container);

        RippleHelper.applyRipple(stateSpinner);
        RippleHelper.applyRipple(saveStateButton);
        RippleHelper.applyRipple(useLocationContainer);

        // Only a saved id that matched a loaded state fills the spinner; otherwise it keeps its
        // layout text.
        if(selectedStateIndex != -1){
            stateSpinner.setText(states.get(selectedStateIndex).getName());
        }

        // add the header.
        MainHeader header = new MainHeader(view);
        // The header's back control runs the same logic as the device back button.
        header.setTitleResource(R.string.change_state, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
    }

    private void setListeners() {
        // Tapping the container toggles the checkbox, which then fires its change listener, so
        // both go through one path.
        useLocationContainer.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { useLocationCheckBox.setChecked(!useLocationCheckBox.isChecked()); }
        });
        useLocationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking starts detection. When showLocationError unchecks the box, this
                // fires with false and does nothing, so no loop occurs.
                if (isChecked) requestLocation();
            }
        });
        stateSpinner.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                StateDropdown dropdown = new StateDropdown(home, stateSpinner, 18);
                dropdown.show(states, selectedStateIndex, new StateDropdown.OnStateSelectedListener() {
                    @Override
                    public void onSelected(int position) {
                        // Index and id are set together, so the save handler's name lookup by
                        // index matches the id it sends.
                        selectedStateIndex = position;
                        selectedStateId = states.get(position).getId();
                    }
                }).show();
            }
        });
        saveStateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();

                // A blank id means nothing was picked, including the case where the saved id
                // matched no loaded state.
                if (StringUtils.isBlank(selectedStateId)) {
                    MessageUtils.showMessage(home, getString(R.string.no_state_selected));
                } else {
                    home.showFullScreenLoader();
                    // The index is not -1 here, because the id becomes non-blank only in the same
                    // step that sets the index.
                    stateSelector.selectState(selectedStateId, states.get(selectedStateIndex).getName());
                }
            }
        });
    }

    public void requestLocation() {
        // The loader is shown before the permission prompt. The denied and failed paths hide it
        // through showLocationError; on the success path this method does not hide it.
        home.showFullScreenLoader();
        // The rationale and permission arrays are paired by position: one reason for the
        // fine-location permission.
        PermissionPromptView.getInstance(home).requestPermissions(
                new String[]{
                        "acquire your location"
                },
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // permission granted,
                        locationHelper.detectState(new StateCallback() {
                            @Override
                            public void onStateResolved(String stateName) {
                                // A blank name means detection produced no state.
                                if (StringUtils.isBlank(stateName)){
                                    // error , deselect checkbox.
                                    showLocationError(home.getString(R.string.location_failed));
                                } else {
                                    // we have state name, select it,
                                    boolean isSelected = stateSelector.selectStateByName(stateName);
                                    if (!isSelected) {
                                        showLocationError(home.getString(R.string.not_in_nigeria));
                                    } else {
                                        stateSelector.confirmCurrentState();
                                    }
                                }
                            }
                        });
                    }
                    @Override
                    public void onDenied() {
                        // permission refused, reset the checkbox.
                        showLocationError("");
                    }
                }, true);
    }

    /**
     * The parameter hides the errorText field; showError writes the message into the field's view.
     */
    private void showLocationError(String errorText) {
        home.hideFullScreenLoader();
        useLocationCheckBox.setChecked(false);
        showError(errorText);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes are passed on; the intent data is not.
        locationHelper.onActivityResult(requestCode, resultCode);
    }





    /**************************************************************************|
    |------------------------------ DISPLAY ERRORS -----------------------------|
    |**************************************************************************/
    @Override
    public void showError(String error) {
        // Visibility is set before the text, so an empty message still leaves the view shown.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    @Override
    public void hideLoading() {
        // Called through StateSelectView once the selector's work ends.
        home.hideFullScreenLoader();
    }
    private void hideError() {
        // GONE also frees the error view's layout space until the next error.
        errorText.setVisibility(View.GONE);
    }
}
