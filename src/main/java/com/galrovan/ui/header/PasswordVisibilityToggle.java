/*
 * Lets a text view switch a password field between masked and visible text; setup must be called
 * once to attach the click listener.
 */
package com.galrovan.ui.header;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovan.R;

public class PasswordVisibilityToggle {

    Activity activity;
    EditText passwordField;
    TextView toggleTextView;

    public PasswordVisibilityToggle(Activity activity, EditText passwordField, TextView toggleTextView) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.toggleTextView = toggleTextView;
    }

    public void setup() {
        toggleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor position is saved before the input type changes and restored
                // afterwards, so it stays where the user left it.
                int selectionIndex = passwordField.getSelectionStart();
                // The current state is read from the toggle's own label: if it shows the hide
                // text, the password is visible now, so the field goes back to masked and the
                // label switches to show.
                if (toggleTextView.getText().toString().trim().equals(activity.getString(R.string.hide_password))) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleTextView.setText(R.string.show_password);
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleTextView.setText(R.string.hide_password);
                }
                passwordField.setSelection(selectionIndex);
                // Resets the font to the default, since switching between the password input types
                // can change it.
                passwordField.setTypeface(Typeface.DEFAULT);
            }
        });
    }
}
