/*
 * Lists every file in the app's save folder in a grid, newest first, and lets a long press remove
 * an entry after a yes/no prompt. The list of paths is built once in onCreate and handed to
 * MyCreationAdapter. The long-press handler works on that same adapter through the field.
 */
package sylara.neonphotoeffect.splash;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import sylara.neonphotoeffect.R;

public class LoveMyCreationActivity extends Activity {

    private MyCreationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_my_creation);

        // the editor saves every picture into this folder
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        ArrayList<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, and the
        // grid then starts empty.
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        // the names carry the date and time of the save: newest first
        Collections.sort(paths, Collections.reverseOrder());

        // Every path shares the folder prefix, so the reverse sort above orders them by file name
        // alone.
        adapter = new MyCreationAdapter(this, R.layout.love_grid_mycreation_gridadpater, paths);
        GridView grid = (GridView) findViewById(R.id.gv_creations);
        grid.setAdapter(adapter);
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(LoveMyCreationActivity.this)
                        .setMessage(R.string.delete_picture)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is looked up at the position that was long-pressed,
                                // captured when the prompt opened.
                                adapter.remove(adapter.getItem(position));
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }
}
