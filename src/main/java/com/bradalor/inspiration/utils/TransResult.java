package com.bradalor.inspiration.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransResult {
    @SerializedName("src")
    @Expose
    private String srcInfo;
    @SerializedName("dst")
    @Expose
    private String dstInfo;

    /**
     * @return The srcInfo
     */
    public String getSrcInfo() {
        return srcInfo;
    }

    /**
     * @param srcInfo The src
     */
    public void setSrcInfo(String srcInfo) {
        this.srcInfo = srcInfo;
    }

    /**
     * @return The dstInfo
     */
    public String getDstInfo() {
        return dstInfo;
    }

    /**
     * @param dstInfo The dst
     */
    public void setDstInfo(String dstInfo) {
        this.dstInfo = dstInfo;
    }
}
