/*
 * Gson-mapped image record whose JSON keys are capitalized, such as ImageUrl and ImageWidth.
 * getPhoto turns it into the app's Photo model.
 */
package com.bradalor.inspiration.model.V1;

import com.bradalor.inspiration.utils.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CtripImage {

    @SerializedName("ImageWidth")
    @Expose
    public int imageWidth;
    @SerializedName("ImageUrl")
    @Expose
    public String imageUrl;
    @SerializedName("ImageHeight")
    @Expose
    public int imageHeight;
    @SerializedName("Exif_DateStr")
    @Expose
    public String exif_DateStr;
    @SerializedName("ImageThumbUrl")
    @Expose
    public String imageThumbUrl;

    /**
     * Copies the URL and size. It sets dateToken to the millisecond value of Exif_DateStr, parsed
     * with the pattern yyyy-MM-dd HH:mm:ss through DateUtils.stringtoDate.
     */
    public Photo getPhoto(){
        Photo photo = new Photo();
        photo.url = this.imageUrl;
        photo.imageHeight = this.imageHeight;
        photo.imageWidth = this.imageWidth;
        photo.dateToken = DateUtils.stringtoDate(this.exif_DateStr, "yyyy-MM-dd HH:mm:ss").getTime();
        return photo;
    }
}
