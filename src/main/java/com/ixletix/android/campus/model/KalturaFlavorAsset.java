package com.ixletix.android.campus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One flavor (encoded rendition) of a Kaltura entry, as returned by the Kaltura API
 * {@code flavorasset.getbyentryid} in JSON format.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KalturaFlavorAsset {
    /**
     * Flavor id, used in play URLs.
     */
    public String id;
    public String entryId;
    public int flavorParamsId;
    public int width;
    public int height;
    /**
     * Kilobits per second.
     */
    public int bitrate;
    /**
     * Size in KB.
     */
    public long size;
    public String fileExt;
    public String containerFormat;
    /**
     * Comma separated tags, e.g. "mobile,web,mbr".
     */
    public String tags;
    public boolean isOriginal;
    public boolean isWeb;
    /**
     * 2 = ready.
     */
    public int status;

    public KalturaFlavorAsset() {
    }
}
