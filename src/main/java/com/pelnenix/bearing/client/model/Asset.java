/*
 * Holds an asset's type, path and URL, each set separately and null until set; of the three, only
 * the URL can be read back.
 */
package com.pelnenix.bearing.client.model;

public class Asset {
    private String assetType;
    private String assetPath;
    private String assetUrl;

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public String getAssetUrl() {
        return assetUrl;
    }
}
