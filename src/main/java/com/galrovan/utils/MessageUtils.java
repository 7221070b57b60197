/*
 * Shows short messages for the Home activity: a toast on tablets, or elsewhere a snackbar with
 * white text attached to the coordinator root view.
 */
package com.galrovan.utils;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;

public class MessageUtils {
    public static void showMessage(Home home, Object msg) {
        // msg must be a String, since it is cast before the check; an empty one shows nothing, and
        // any failure while building the snackbar is ignored.
        if (!((String) msg).isEmpty()) {
            if (AppUtils.isTablet(home)) {
                Toast.makeText(home, String.valueOf(msg), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Snackbar snackBar = Snackbar.make(home.getCoordinatorRootView(), String.valueOf(msg), Snackbar.LENGTH_SHORT);

                    View view = snackBar.getView();
                    TextView text = (TextView) view.findViewById(R.id.snackbar_text);
                    text.setTextColor(Color.WHITE);
                    snackBar.show();
                } catch (Exception ignored) {
                // supress exception
                }
            }
        }
    }

    public static void showToast(Home home, String msg) {
        Toast.makeText(home, msg, Toast.LENGTH_SHORT).show();
    }
}
