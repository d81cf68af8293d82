/*
 * Model contract for adapter items, giving each model's view type.
 */
package com.bradalor.inspiration.base.adapter;

public interface AdapterModel {

    /**
     * Key identifying which view type renders this model.
     */
    Object getDataType();

    /**
     * Total number of view types this model can report.
     */
    int getDataTypeCount();
}
