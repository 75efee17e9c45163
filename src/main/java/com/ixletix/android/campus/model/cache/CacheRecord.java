package com.ixletix.android.campus.model.cache;

import com.orm.SugarRecord;

/**
 * One cached server response (Sugar table). A record is found by its request parameters and the
 * class name of the cached data.
 */
public class CacheRecord extends SugarRecord {

    /**
     * Request key: the parameter map text, the request body or the full URL.
     */
    private String parameters;
    /**
     * Fully qualified class name of the cached data.
     */
    private String type;
    /**
     * Raw JSON of the response.
     */
    private String json;

    /**
     * Needed by Sugar to load records.
     */
    public CacheRecord() {
    }

    public CacheRecord(String parameters, String type, String json) {
        this.parameters = parameters;
        this.type = type;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "CacheRecord{id=" + getId() + ", type=" + type + ", parameters=" + parameters + "}";
    }
}
