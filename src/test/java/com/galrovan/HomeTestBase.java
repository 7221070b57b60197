package com.galrovan;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.locality.State;
import com.galrovan.utils.AppUtils;
import com.squareup.picasso.PicassoProvider;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.LaunchHome;
import host.Screen;
import stubserver.BackendServer;

/**
 * Starts the backend stand-in once, gives each test fresh server state and a device placed in
 * Lagos, and drives Home the way a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HomeTestBase {
    protected static BackendServer server;
    protected Home home;

    @Before
    public void startServerAndDevice() {
        if (server == null) {
            server = BackendServer.start(URI.create(AppConfig.BASE_URL).getPort());
        }
        server.reset();
        LaunchHome.placeDevice(6.45, 3.39);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Leaves the app as its back button does on the home screen, so the next launch starts anew. */
    @After
    public void closeApp() {
        if (home != null) {
            home.finish();
        }
    }

    /** Launches Home as the launcher does. */
    protected Home launch() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        return home;
    }

    /** A returning user: a state chosen before, so the splash goes on to the home tabs. */
    protected Home launchAtHome() {
        State.setSelectedStateId("1");
        State.setSelectedStateName("Lagos");
        launch();
        assertTrue("the home screen lists deals", runUntil(() -> LaunchHome.dealCount(root()) > 0));
        return home;
    }

    protected View root() {
        return home.getWindow().getDecorView();
    }

    protected boolean runUntil(BooleanSupplier condition) {
        return Screen.runUntil(condition, 20000);
    }

    protected boolean shows(String text) {
        return Screen.texts().contains(text);
    }

    /** Waits for the text to show, then taps it. */
    protected void tap(String text) {
        assertTrue("shows " + text, runUntil(() -> Screen.tap(text)));
    }

    protected void type(int id, String text) {
        ((EditText) root().findViewById(id)).setText(text);
    }

    /** Signs in through the sign-in screen with the server's seeded user. */
    protected void signIn() {
        home.getPresenter().showSignIn();
        runUntil(() -> root().findViewById(R.id.sign_in_email_edit_text) != null);
        type(R.id.sign_in_email_edit_text, "ada@example.com");
        type(R.id.sign_in_password_edit_text, "password1");
        root().findViewById(R.id.sign_in_button).performClick();
        assertTrue("signed in", runUntil(() -> !AppUtils.getAuthToken().isEmpty()));
    }
}
