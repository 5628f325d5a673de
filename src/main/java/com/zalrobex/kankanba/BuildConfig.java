package com.zalrobex.kankanba;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
