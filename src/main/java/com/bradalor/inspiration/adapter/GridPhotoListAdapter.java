/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.bradalor.inspiration.adapter;

public class GridPhotoListAdapter {

}
