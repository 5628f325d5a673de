/*
 * Contract for a text item source: an item count, the item string at an index, and a
 * maximum-length figure.
 */
package com.zalrobex.common.wheel.adapters;

public interface WheelAdapterInterface
{

  int getItemsCount();

  String getItem(int index);
  
  int getMaximumLength();
}
