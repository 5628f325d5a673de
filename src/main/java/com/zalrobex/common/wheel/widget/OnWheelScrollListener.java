/*
 * Pair of callbacks, one for the start and one for the end of a WheelView's scrolling.
 */
package com.zalrobex.common.wheel.widget;

public interface OnWheelScrollListener
{

  void onScrollingStarted(WheelView wheel);

  void onScrollingFinished(WheelView wheel);
}
