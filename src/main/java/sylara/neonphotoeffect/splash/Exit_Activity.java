/*
 * Asks before leaving the app. It shows a grid of saved app entries when any are stored, handles
 * the exit interstitial, and wires two buttons. Yes closes every activity in the task through
 * finishAffinity. No finishes only this screen, returning to the one beneath it.
 */
package sylara.neonphotoeffect.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import sylara.neonphotoeffect.R;

public class Exit_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        ArrayList<AppInfo> apps = StartActivity.loadSavedApps(this, StartActivity.PREF_GRID_BACK);
        // A null list leaves the grid without an adapter, so the grid stays empty.
        if (apps != null) {
            ((GridView) findViewById(R.id.gv_moreApps)).setAdapter(new AppListAdapter(this, apps));
        }

        // loaded on the first visit, shown on a later one once it has loaded
        if (AdHelper.exitInterstitial == null) {
            // The interstitial is read through AdHelper rather than this activity, so a later
            // visit to this screen can find it.
            AdHelper.loadExitInterstitial(this, AdHelper.admobExitUnit);
        } else if (AdHelper.exitInterstitial.isLoaded()) {
            AdHelper.exitInterstitial.show();
        }

        findViewById(R.id.b_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        findViewById(R.id.b_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
