/*
 * Switches one screen region between a loading spinner, a plain message, an error with an action
 * button, and hidden. It does this by setting the visibility of views looked up once from the
 * given root. Each show method sets every view it touches, so the calls can come in any order.
 * showErrorWithAction builds on showMessage and then turns the error parts back on.
 */
package com.galrovan.ui.header;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovan.R;

public class LoadingStateView {

    private RelativeLayout progressBarLayout;
    private ProgressBar progressBar;
    private ImageView ddTextImage;
    private TextView errorTextView;
    private Button actionButton;
    private View errorLayout;
    private View apiDownImage;

    public LoadingStateView(View rootView) {
        progressBarLayout = (RelativeLayout) rootView.findViewById(R.id.progress_bar_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        ddTextImage = (ImageView) rootView.findViewById(R.id.progress_bar_dd_text);
        errorTextView = (TextView) rootView.findViewById(R.id.progress_bar_error_text_view);
        actionButton = (Button) rootView.findViewById(R.id.progress_bar_action_button);
        errorLayout = rootView.findViewById(R.id.progress_bar_error_layout);
        apiDownImage = rootView.findViewById(R.id.api_down_error_image);
    }

    /**
     * The spinner and its image are shown; every message and error part is hidden.
     */
    public void showLoading() {
        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        ddTextImage.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        apiDownImage.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        ddTextImage.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        apiDownImage.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }

    public void showErrorWithAction(String message, String actionText, View.OnClickListener listener) {
        // Must run first because showMessage hides the button, error layout and image; the three
        // lines after it show them again, so swapping the order would leave them hidden.
        showMessage(message);
        actionButton.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        apiDownImage.setVisibility(View.VISIBLE);
        actionButton.setText(actionText);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Only the outer layout and the two error views are hidden; the spinner, text and button keep
     * their visibility, and the next show call resets them anyway.
     */
    public void hide() {
        progressBarLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        apiDownImage.setVisibility(View.GONE);
    }

    public RelativeLayout getProgressBarLayout() {
        return progressBarLayout;
    }

}
