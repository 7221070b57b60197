/*
 * Shows an in-app screen that explains runtime permissions before asking for them, and sends the
 * user to system settings once they have been refused. One shared instance is bound to the first
 * activity passed to getInstance, which must be a Home, and it reuses that activity's permission
 * layout until finish clears it. requestPermissions sorts the required permissions into missing
 * and refused ones and fills the screen through showRationale or showDeniedPermissions. It also
 * stores the list and the callback that the buttons and onActivityResult later report to.
 */
package com.galrovan.ui.header.navigation;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.FacebookBaseActivity;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

import permissions.runtime.core.PermissionCallback;
import permissions.runtime.core.PermissionManager;

public class PermissionPromptView {

    private static PermissionPromptView instance;

    private FacebookBaseActivity controller;
    private ImageButton backArrow;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private Button allowButton;
    private Button notNowButton;

    private String continueText;
    private String notNowText;
    private String goToSettingsText;
    private String accessYourFormat;
    private String titleFormat;
    private String deniedTitleFormat;
    private String grantTitleFormat;
    private String canBeEnabledFormat;

    private View rootView;
    private PermissionCallback callback;
    private ArrayList<String> requestedPermissions;

    /**
     * While an instance exists, any later controller argument is ignored.
     */
    public static PermissionPromptView getInstance(FacebookBaseActivity controller) {
        if (instance == null) {
            instance = new PermissionPromptView((Home) controller);
            return instance;
        }
        return instance;
    }

    private PermissionPromptView(Home controller) {
        this.controller = controller;
        rootView = controller.getPermissionLayout();
        bindViews(rootView);
        setListeners();
    }

    private void bindViews(View view) {
        backArrow = (ImageButton) view.findViewById(R.id.back_arrow);
        titleTextView = (TextView) view.findViewById(R.id.permission_title);
        descriptionTextView = (TextView) view.findViewById(R.id.permission_description);
        allowButton = (Button) view.findViewById(R.id.allow_button);
        notNowButton = (Button) view.findViewById(R.id.not_now_button);

        // Texts are read once; the allow button's text is later compared with continueText, so
        // both must come from this same resource.
        continueText = controller.getString(R.string.continue_text);
        notNowText = controller.getString(R.string.not_now);
        goToSettingsText = controller.getString(R.string.go_to_app_info);
        accessYourFormat = controller.getString(R.string.access_your);
        titleFormat = controller.getString(R.string.permission_title);
        deniedTitleFormat = controller.getString(R.string.permission_denied_title_message);
        grantTitleFormat = controller.getString(R.string.grant_permission_to);
        canBeEnabledFormat = controller.getString(R.string.permission_can_be_enabled_under);
    }

    private void setListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the not-now button both close the screen and report a denial
                // to the stored callback, if a request has set one.
                hideView();
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only showRationale sets continueText; showDeniedPermissions sets the settings
                // text, which makes the same button open the app settings instead.
                if (allowButton.getText().toString().equals(continueText)) {
                    PermissionManager.request(controller, requestedPermissions.toArray(new String[requestedPermissions.size()]),
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    hideView();
                                    if (callback != null) {
                                        callback.onGranted();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    // Refreshes the manager's state, keeps only the permissions
                                    // still not granted, and shows them with the generic refused
                                    // title (empty name); the callback is not called here but
                                    // waits for a later button press or onActivityResult.
                                    PermissionManager.refresh();
                                    ArrayList<String> newRequested = new ArrayList<>();
                                    ArrayList<String> grantedPermissions = PermissionManager.getGrantedPermissions();
                                    for (String perm : requestedPermissions) {
                                        if (!grantedPermissions.contains(perm)) newRequested.add(perm);
                                    }
                                    showDeniedPermissions(newRequested.toArray(new String[newRequested.size()]), "");
                                }
                            });
                } else {
                    AppUtils.openAppSettings(controller);
                }
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
    }

    /**
     * names[i] is the display name of required[i]. Below Android M, permissions are granted at
     * install, so the callback succeeds at once without touching the screen or storing the
     * callback.
     */
    public void requestPermissions(String[] names, String[] required, PermissionCallback callback, boolean showToastDenial) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }

        if (names.length != required.length)
            throw new IllegalArgumentException("Titles length must be equal to required permissions length");

        // Reset on every call, so the screen and later results only refer to this request.
        requestedPermissions = new ArrayList<>();

        this.callback = callback;
        String nextPermissionName = "";
        String deniedPermissionsName = "";
        ArrayList<String> deniedPermissions = new ArrayList<>();

        int i = 0;

        // i advances for every entry, granted or not, so names stays aligned with required.
        for (String perm : required) {

            if (!PermissionManager.isGranted(perm)) {
                requestedPermissions.add(perm);

                // A name already in the string is skipped, so permissions sharing one name appear
                // once: names {"Location","Location","Camera"} with none granted give "Location,
                // Camera". Only the first missing permission gets no separator.
                if (!nextPermissionName.contains(names[i]))
                    nextPermissionName += ((requestedPermissions.size() == 1) ? "" : ", ") + names[i];

                // check if permission has been denied
                if (PermissionManager.isDenied(controller, perm)) {
                    deniedPermissions.add(perm);

                    if (!deniedPermissionsName.contains(names[i]))
                        deniedPermissionsName += ((deniedPermissions.size() == 1) ? "" : ", ") + names[i];
                }
            }

            ++i;
        }

        // Refused permissions take priority over a rationale; showToastDenial only picks the
        // title, generic when true and naming the permissions when false. With nothing missing,
        // the screen is hidden and the callback succeeds at once.
        if (!deniedPermissions.isEmpty() && showToastDenial) {

            showDeniedPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), "");

        } else if (!deniedPermissions.isEmpty() && !showToastDenial) {

            showDeniedPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), deniedPermissionsName);

        } else if (!requestedPermissions.isEmpty()) {

            showRationale(nextPermissionName, requestedPermissions.toArray(new String[requestedPermissions.size()]));

        } else {
            hideView();
            callback.onGranted();
        }
    }

    /**
     * permissions needs at least one entry. The title uses the joined names; the description has
     * one lowercased line per label, skipping any label whose text is already present.
     */
    public void showRationale(String name, String[] permissions) {

        titleTextView.setText(String.format(titleFormat, name));

        String description = String.format(accessYourFormat,
                PermissionLabels.getLabel(permissions[0]).toLowerCase());

        for (int i = 1, len = permissions.length; i < len; ++i) {
            String perm = PermissionLabels.getLabel(permissions[i]);

            if (!description.contains(perm.toLowerCase()))
                description += "\n" + String.format(accessYourFormat, perm.toLowerCase());
        }

        descriptionTextView.setText(description);

        allowButton.setText(continueText);
        notNowButton.setText(notNowText);

        showView();
    }

    /**
     * Does nothing for an empty array. An empty name selects the generic title, singular or plural
     * by count; otherwise the title names the permissions.
     */
    public void showDeniedPermissions(String[] deniedPermissions, String deniedPermissionsName) {
        if (deniedPermissions.length > 0) {
            String deniedPermissionsDescription = PermissionLabels.getLabel(deniedPermissions[0]);
            for (int i = 1, len = deniedPermissions.length; i < len; ++i) {
                String perm = PermissionLabels.getLabel(deniedPermissions[i]);

                if (!deniedPermissionsDescription.contains(perm))
                    deniedPermissionsDescription += ", " + perm;
            }

            if (deniedPermissionsName.isEmpty())
                titleTextView.setText(String.format(deniedTitleFormat,
                        deniedPermissions.length > 1 ? "permissions" : "permission"));
            else
                titleTextView.setText(String.format(grantTitleFormat, deniedPermissionsName));

            descriptionTextView.setText(String.format(canBeEnabledFormat,
                    deniedPermissionsDescription + (deniedPermissions.length > 1 ? " permissions" : " permission")));
            // Switches the allow button to the settings text, so its next click opens the app
            // settings.
            allowButton.setText(goToSettingsText);
            showView();
        }
    }

    /**
     * Checks without any screen: it reports onDenied at the first missing permission and stops,
     * and reports onGranted only when all are granted, so each call gives exactly one callback.
     */
    public static void checkPermissions(String[] required, PermissionCallback callback) {
        for (String att : required) {
            if (!PermissionManager.isGranted(att)) {
                callback.onDenied();
                return;
            }
        }

        callback.onGranted();
    }

    public void hideView() {
        rootView.setVisibility(View.GONE);
    }

    public void showView() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only for request code 12345 and only once a request has stored a callback; it hides the
     * screen and reports onGranted only if every permission from the last request is now granted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 12345 && callback != null && controller != null) {

            ArrayList<String> newRequested = new ArrayList<>();

            for (String perm : requestedPermissions) {
                if (!PermissionManager.isGranted(perm)) newRequested.add(perm);
            }

            hideView();

            if (!newRequested.isEmpty()) {
                callback.onDenied();
            } else {
                callback.onGranted();
            }
        }
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new one bound to the controller
     * it is given.
     */
    public void finish() {
        instance = null;
    }
}
