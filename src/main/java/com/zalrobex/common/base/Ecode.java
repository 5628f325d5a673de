package com.zalrobex.common.base;

/**
 * 扫码记录列表中的一条
 */
public interface Ecode {
}
