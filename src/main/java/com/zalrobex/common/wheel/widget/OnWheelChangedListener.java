/*
 * Callback that receives the WheelView together with an old and a new int value when a change is
 * reported.
 */
package com.zalrobex.common.wheel.widget;

public interface OnWheelChangedListener
{

  public void onChanged(WheelView wheel, int oldValue, int newValue);
}
