/*
 * Feeds a GridView from a fixed array of icons. The count and item ids come straight from the
 * array's length and indexes, and each cell is a layout whose image and title are filled from the
 * icon at the same position.
 */
package com.galvedor.teletalk.biometric;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dashboard's grid: each cell shows an icon's image above its title.
 */
public class IconAdapter extends BaseAdapter {
    private final Context context;
    private final IconData[] icons;

    /**
     * The array is kept as given, so the grid shows exactly its length in cells, in its order.
     */
    public IconAdapter(Context context, IconData[] icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its image and title are overwritten. A new cell is
        // inflated without being attached to the parent, because the adapter view adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.icon_cell, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iconImage)).setImageResource(icons[position].getIconImage());
        ((TextView) convertView.findViewById(R.id.iconTitle)).setText(icons[position].getIconTitle());
        return convertView;
    }
}
