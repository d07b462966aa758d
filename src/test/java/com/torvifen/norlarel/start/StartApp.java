package com.torvifen.norlarel.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (scripts/start.sh), not a test: `mvn -B test` leaves it out. Robolectric plays
 * the host: the backend stand-in starts, Android creates App and the manifest's launcher activity,
 * the splash passes, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void start() {
        MainActivity activity = app.launch();
        System.out.println("== Screen: " + app.content().getClass().getSimpleName());
        print(activity.findViewById(R.id.mainFrame));
        System.out.println("== Drawer");
        ListView drawer = activity.findViewById(R.id.lv_navigation);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + ((MainActivity.DrawerMenuAdapter.MenuEntry) drawer.getAdapter().getItem(i)).Title);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
