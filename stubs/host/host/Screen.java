package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part (Robolectric stands in for the device): lets the main thread run while the app's
 * requests answer from their own threads, reads what the screen shows and saves it as a picture.
 */
public final class Screen {
    private Screen() {
    }

    /** Runs the main looper, the clock moving as it would, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The windows on the screen, the topmost last: the activity's, then dialogs and pop-ups. */
    public static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** The texts of all shown windows, the topmost last. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collect(window, texts);
        }
        return texts;
    }

    /**
     * Taps what shows this text, as a person would: the topmost window first; a row of a list is
     * tapped as its row, anything else through its nearest clickable parent.
     */
    public static boolean tap(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            if (view != null) {
                return tap(view);
            }
        }
        return false;
    }

    public static boolean tap(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (child.isClickable()) {
                return child.performClick();
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                return list.performItemClick(child, position, list.getItemIdAtPosition(position));
            }
            if (parent instanceof RecyclerView || parent instanceof ViewPager) {
                return child.performClick();
            }
        }
        return view.performClick();
    }

    /** The first shown view below root whose text is this text. */
    public static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
