/*
 * Casts Serializable values to specific wrapper types and passes null through; a value of any
 * other type throws ClassCastException.
 */
package com.bradalor.inspiration.utils;

import java.io.Serializable;
import java.util.Date;

public class SerializableUtils {
    public static Long toLong(Serializable ser){
        // No numeric conversion: an Integer passed here throws instead of widening to Long.
        return ser == null ? null : (Long)ser;
    }

    public static Integer toInteger(Serializable ser){
        return ser == null ? null : (Integer)ser;
    }

    public static Date toDate(Serializable ser){
        return ser == null ? null : (Date)ser;
    }

    public static Double toDouble(Serializable ser){
        return ser == null ? null : (Double)ser;
    }

    public static Boolean toBoolean(Serializable ser){
        return ser == null ? null : (Boolean)ser;
    }

    public static Float toFloat(Serializable ser){return  ser == null ? null: (Float)ser;}
}
