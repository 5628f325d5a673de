/*
 * Declares a single varargs callback, so implementers can accept any number of objects.
 */
package com.zalrobex.common.base;

public interface NetActivity {
	public void refreshNetData(Object... objects);
}
