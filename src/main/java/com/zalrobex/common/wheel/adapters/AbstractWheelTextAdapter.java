/*
 * Turns text from subclasses into wheel item views. getItem inflates itemResource when no view is
 * recycled and fills its text view with getItemText. getEmptyItem uses the same layout and lookup
 * with blank text. Subclasses supply the item count and the text.
 */
package com.zalrobex.common.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are text: each item inflates itemResource and shows getItemText(index)
 * in its TextView itemTextResource (or in the item itself when that id is 0).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    private final LayoutInflater inflater;
    private final int itemResource;
    /**
     * This field is not final, so setItemTextResource can change the text view after construction.
     * A value of 0 means the inflated root itself is the TextView.
     */
    private int itemTextResource;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside the range returns null without calling getItemText; for example, index
        // 5 with 5 items.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // attachToRoot is false: parent only supplies layout parameters, and the view is
            // returned unattached.
            convertView = inflater.inflate(itemResource, parent, false);
        }
        // itemTextResource must name a TextView inside itemResource; with 0, the root view must be
        // a TextView.
        TextView text = (TextView) (itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource));
        text.setText(getItemText(index));
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResource, parent, false);
        }
        TextView text = (TextView) (itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource));
        text.setText("");
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Duplicates are kept: an observer registered twice is stored twice, and each unregister
        // removes one copy.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
