// Stand-in for the Umeng push SDK's UMessage (not served): the fields of a push message that the app reads.
package com.umeng.message.entity;

public class UMessage {

    public int builder_id;
    public String title;
    public String ticker;
    public String text;
    /** Custom payload: a JSON text such as {"n_type":"Follow","n_id":"12"}. */
    public String custom;
}
