/*
 * Callback that receives the WheelView and an item index when an item click is reported.
 */
package com.zalrobex.common.wheel.widget;

public interface OnWheelClickedListener
{

  void onItemClicked(WheelView wheel, int itemIndex);
}
