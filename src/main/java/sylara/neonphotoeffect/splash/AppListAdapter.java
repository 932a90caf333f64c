/*
 * Feeds a list of AppInfo entries into a grid, showing each app's name and loading its icon URL
 * with Glide. Recycled cell views are reused, with a holder kept in each view's tag.
 */
package sylara.neonphotoeffect.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import sylara.neonphotoeffect.R;

public class AppListAdapter extends BaseAdapter {

    Context context;
    ArrayList<AppInfo> apps;
    LayoutInflater inflater;

    /**
     * The list is kept by reference, so clearing or refilling it changes what getCount reports.
     */
    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the AppInfo; callers look entries up in their
        // own list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppHolder holder;

        if (convertView == null) {
            holder = new AppHolder();
            // Inflated without a parent, so the XML root's layout params are not resolved against
            // the grid.
            convertView = inflater.inflate(R.layout.ad_listitem1, null);
            convertView.setTag(holder);
        } else {
            holder = (AppHolder) convertView.getTag();
        }

        // Views are looked up again on every call, recycled or not, so the holder always points at
        // this cell's widgets.
        holder.icon = (ImageView) convertView.findViewById(R.id.appicon);
        holder.name = (TextView) convertView.findViewById(R.id.appname);
        holder.name.setText(apps.get(position).getName());
        // Glide fetches the icon URL asynchronously; binding to this ImageView drops a stale
        // request when the view is recycled for another cell.
        Glide.with(context).load(apps.get(position).getIcon()).into(holder.icon);

        return convertView;
    }

    private class AppHolder {
        ImageView icon;
        TextView name;
    }
}
