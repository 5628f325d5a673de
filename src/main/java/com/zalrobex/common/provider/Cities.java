/*
 * Holds one row of the city list table: an id, an index string and a city name with plain
 * accessors. The nested column class gives the SQL names that DBOpenHelper uses when it creates
 * and fills that table.
 */
package com.zalrobex.common.provider;

import android.provider.BaseColumns;

/**
 * 城市记录表的model
 *
 */
public class Cities {
    /**
     * Must match the table name in DBOpenHelper's CREATE TABLE and insert statements.
     */
    public static final String CITIES_TABLE_NAME = "citylist";

// ===========================================================
// Fields
// ===========================================================

    private int id;
    private String cityIndex;
    private String cityName;

// ===========================================================
// Getter & Setter
// ===========================================================

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityIndex() {
        return cityIndex;
    }

    /**
     * Despite the parameter name, this sets the city index, not the name.
     */
    public void setCityIndex(String city) {
        this.cityIndex = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

// ===========================================================
// Inner and Anonymous Classes
// ===========================================================

    public static final class CityColumns implements BaseColumns {
        /**
         * Same value as BaseColumns._ID; the column is the AUTOINCREMENT primary key.
         */
        public static final String CITY_ID = "_id";
        public static final String CITY_INDEX = "cityindex";
        public static final String CITY_NAME = "cityname";
    }
}
