package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.controllers.common.baseControllers.Home;
import com.squareup.picasso.PicassoProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: Robolectric plays the device. It grants the permissions a person
 * would grant, puts the device in Lagos, launches the manifest's launcher activity and lets it run
 * until the home screen lists deals; then it prints the screen's texts and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchHome {

    @Test
    public void launch() throws Exception {
        placeDevice(6.45, 3.39);
        // the device creates the manifest's providers before the app runs; Robolectric does on request
        Robolectric.setupContentProvider(PicassoProvider.class);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View root = home.getWindow().getDecorView();
        Screen.runUntil(() -> dealCount(root) > 0 || Screen.find(root, "Select state") != null, 60000);
        if (Screen.find(root, "Select state") != null) {
            // the first start: the person picks a state
            Screen.tap("Select state");
            Screen.runUntil(() -> Screen.tap("Lagos"), 5000);
            Screen.tap("See deals");
        }
        boolean shown = Screen.runUntil(() -> dealCount(root) > 0, 60000);
        Screen.runUntil(() -> false, 1000);
        System.out.println("== the screen shows ==");
        for (String text : Screen.texts(root)) {
            System.out.println(text);
        }
        File png = new File("target/home.png");
        Screen.savePng(home, png);
        System.out.println("== saved " + png.getAbsolutePath() + " ==");
        assertTrue("the home screen lists deals", shown);
    }

    /** What a person's phone brings: granted permissions and a location fix. */
    public static void placeDevice(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Deal cards in the shown lists. */
    public static int dealCount(View view) {
        if (!view.isShown()) {
            return 0;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            return ((RecyclerView) view).getAdapter().getItemCount();
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += dealCount(group.getChildAt(i));
            }
        }
        return count;
    }
}
