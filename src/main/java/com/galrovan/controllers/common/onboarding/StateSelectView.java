/*
 * Screens pass themselves as this type to StateSelector, which can then show errors and end
 * loading.
 */
package com.galrovan.controllers.common.onboarding;

public interface StateSelectView {

    void showError(String error);

    void hideLoading();
}
