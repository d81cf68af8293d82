/*
 * Wraps one of six origin constants, valued 1 through 6, in the public from field; the constructor
 * accepts any int without checking range.
 */
package com.bradalor.inspiration.model.event;

public class TripStatusUpdte {

    public static final int from_home = 1;
    public static final int from_people = 2;
    public static final int from_filer = 3;
    public static final int from_detail = 4;
    public static final int from_comment = 5;
    public static final int from_self = 6;
    public int from;

    public TripStatusUpdte(int from) {
        this.from = from;
    }
}
