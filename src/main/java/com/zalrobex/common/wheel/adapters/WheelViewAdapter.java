/*
 * Contract for supplying item views by index, plus an empty-item view and an item count, with
 * DataSetObserver registration so observers can be notified when the data changes.
 */
package com.zalrobex.common.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{

  View getItem(int index, View convertView, ViewGroup parent);

  int getItemsCount();

  View getEmptyItem(View convertView, ViewGroup parent);

  void registerDataSetObserver(DataSetObserver observer);

  void unregisterDataSetObserver(DataSetObserver observer);
}
