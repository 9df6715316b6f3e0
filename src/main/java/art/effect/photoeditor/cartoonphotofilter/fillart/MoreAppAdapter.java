/*
 * Supplies one grid cell per DataAppList entry: it inflates more_app_item and fills in the entry's
 * name as text and the icon, which Glide loads from the entry's image link. Tapping a cell starts
 * a view intent for the entry's link. The adapter keeps the list it was handed rather than a copy,
 * and reads it on every call, so that list must not be null.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A grid cell per app: its icon and its name. Tapping a cell opens the app's link.
 */
public class MoreAppAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DataAppList> mApps;

    public MoreAppAdapter(Context context, ArrayList<DataAppList> apps) {
        mContext = context;
        mApps = apps;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only its text, icon and click listener are set
        // again below. Any new field an entry gains must also be set in this method, or the cell
        // keeps the previous app's value.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.more_app_item, parent, false);
        }
        final DataAppList app = mApps.get(position);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.getApp_Name());
        Glide.with(mContext).load(app.getApp_ImageLink()).into((ImageView) convertView.findViewById(R.id.app_icon));
        // The listener is replaced on every bind, so a recycled cell opens the link of the app it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getApp_Link())));
            }
        });
        return convertView;
    }
}
