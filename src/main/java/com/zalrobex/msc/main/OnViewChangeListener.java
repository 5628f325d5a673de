/*
 * Callback interface with one method that receives an int when the view changes.
 */
package com.zalrobex.msc.main;

/**
 * 定义 事件
 */
public interface OnViewChangeListener {
    void OnViewChange(int view);
}
