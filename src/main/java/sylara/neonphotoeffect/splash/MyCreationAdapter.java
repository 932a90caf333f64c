/*
 * Shows saved image files in a grid from a list of file paths and loads each one with Glide.
 * Removing an item through either deleteItem or the inherited remove call also deletes the file on
 * disk and refreshes the grid.
 */
package sylara.neonphotoeffect.splash;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import sylara.neonphotoeffect.R;

public class MyCreationAdapter extends ArrayAdapter {
    List<String> paths;
    Context context;
    LayoutInflater inflater;
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * The same list is handed to the superclass and kept as paths, so removing from paths also
     * changes the count the superclass reports.
     */
    public MyCreationAdapter(Context context, int resource, List source) {
        super(context, resource, source);
        this.context = context;
        this.paths = source;
        this.inflater = LayoutInflater.from(this.context);
    }

    private class ImageHolder{
        ImageView image;
    }

    /**
     * The path leaves the list before the file is deleted and the grid refreshed. If the path is
     * absent or the delete fails, nothing is reported and the list or file simply stays as it was.
     */
    public void deleteItem(String item) {
        paths.remove(item);
        File f = new File(item);
        f.delete();
        notifyDataSetChanged();
    }


    /**
     * Sends the inherited removal through deleteItem so the file on disk goes too; the object must
     * be a String path, or the cast throws ClassCastException.
     */
    @Override
    public void remove(Object object) {
        deleteItem((String)object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder imageHolder;
        if(convertView== null){
            imageHolder = new ImageHolder();

            // The holder is built once for each new view and stored in its tag; recycled views
            // take it back from the tag instead of searching again.
            convertView = this.inflater.inflate(R.layout.love_grid_mycreation_gridadpater, null);
            imageHolder.image =(ImageView) convertView.findViewById(R.id.myImage);
            convertView.setTag(imageHolder);

        } else{
            imageHolder = (ImageHolder)convertView.getTag();
        }

        // Glide decodes off the main thread, reduced to the cell's size
        Glide.with(context).load(this.paths.get(position)).into(imageHolder.image);

        return convertView;
    }
}
