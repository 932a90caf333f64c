/*
 * Shows the picture the editor saved last and offers to send it to another app. Without a saved
 * path it closes at once, before any layout is set. The Share button wraps an ACTION_SEND intent
 * in a system chooser, so the user picks the receiving app each time.
 */
package sylara.neonphotoeffect.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import sylara.neonphotoeffect.R;

public class Share_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the editor keeps the path of the last picture it saved in AdHelper.lastSavedPath
        if (AdHelper.lastSavedPath == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_share);
        // decodeFile returns null for a missing or unreadable file, and the image view then shows
        // nothing.
        final File picture = new File(AdHelper.lastSavedPath);
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));

        findViewById(R.id.b_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
