/*
 * Callback interface with one method that takes an int view value.
 */
package com.zalrobex.msc.capture;

public interface OnViewChangeListener {
	void OnViewChange(int view);
}
