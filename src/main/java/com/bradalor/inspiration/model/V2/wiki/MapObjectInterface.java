/*
 * Declares accessors for an object's numeric id, its name, and its latitude and longitude, which
 * are kept as strings.
 */
package com.bradalor.inspiration.model.V2.wiki;

public interface MapObjectInterface {
    long getId();
    void setId(long id);
    String getName();
    void setName(String name);
    String getLat();
    void setLat(String lat);
    String getLng();
    void setLng(String lng);
}
