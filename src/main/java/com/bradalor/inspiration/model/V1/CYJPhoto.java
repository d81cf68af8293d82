/*
 * Gson-mapped photo with a URL, EXIF coordinates and a nullable pixel size. getOriginPhoto
 * converts it to the app's Photo model.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CYJPhoto {

    public long dataToken;
    @SerializedName("image_url")
    @Expose
    public String image_url;
    @SerializedName("exif_lat")
    @Expose
    public double exifLat;
    @SerializedName("exif_lng")
    @Expose
    public double exifLng;

    @SerializedName("image_width")
    @Expose
    public Integer imageWidth;

    @SerializedName("image_height")
    @Expose
    public Integer imageHeight;



    /**
     * Returns a new Photo that copies each field, with dataToken going into Photo.dateToken. The
     * coordinates are 0.0 when the JSON lacks them.
     */
    public Photo getOriginPhoto(){
        Photo photo = new Photo();
        photo.url = image_url;
        photo.exifLat = exifLat;
        photo.exifLng = exifLng;
        photo.dateToken = dataToken;
        photo.imageWidth = imageWidth;
        photo.imageHeight = imageHeight;
        return photo;
    }

}
