/*
 * Tests the exit screen against a more-apps list read from default shared preferences. open()
 * saves a two-app list as Gson JSON under StartActivity.PREF_GRID_BACK, then starts a subclass
 * that records calls to finishAffinity. This lets the tests tell ending the whole app from closing
 * one screen.
 */
package sylara.neonphotoeffect.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sylara.neonphotoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    /** The exit screen, noting whether it ended the whole app. */
    public static class ExitScreen extends Exit_Activity {
        /**
         * Set only by finishAffinity, so it stays false when the screen just finishes itself.
         */
        boolean appEnded;

        @Override
        public void finishAffinity() {
            appEnded = true;
            // Still calls through, so the activity really finishes after the call is recorded.
            super.finishAffinity();
        }
    }

    private static ExitScreen open() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (String name : new String[]{"Demo App 9", "Demo App 10"}) {
            AppInfo app = new AppInfo();
            app.setName(name);
            apps.add(app);
        }
        // commit writes synchronously, unlike apply, so the list is stored before the activity is
        // created and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(StartActivity.PREF_GRID_BACK, new Gson().toJson(apps)).commit();
        return Robolectric.setupActivity(ExitScreen.class);
    }

    @Test
    public void showsTheSavedMoreAppsList() {
        GridView grid = open().findViewById(R.id.gv_moreApps);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second saved app, so the adapter keeps the saved order.
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.appname);
        assertEquals("Demo App 10", name.getText().toString());
    }

    @Test
    public void yesEndsTheAppAndNoOnlyLeavesTheExitScreen() {
        ExitScreen yes = open();
        yes.findViewById(R.id.b_yes).performClick();
        assertTrue(yes.appEnded);

        ExitScreen no = open();
        no.findViewById(R.id.b_no).performClick();
        // No must finish this screen without going through finishAffinity.
        assertTrue(no.isFinishing());
        assertFalse(no.appEnded);
    }
}
