/*
 * Holds the app's custom permission name as a string constant that code can reference.
 */
package com.zalrobex.kankanba;

public final class Manifest {
    public final static class permission {
        public final static String JPUSH_MESSAGE = "com.zalrobex.kankanba.permission.JPUSH_MESSAGE";
    }
}
