/*
 * Checked exception that carries only a message, raised for invalid EXIF format.
 */
package com.bradalor.inspiration.exif;

public  class ExifInvalidFormatException  extends Exception {
    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
