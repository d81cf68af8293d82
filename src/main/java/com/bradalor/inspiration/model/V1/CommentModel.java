/*
 * Gson-mapped comment. It holds the text, its author as a UserModel, a photo URL, the creation
 * time as a raw string, and the commentable_type and commentable_id pair that names the object it
 * was posted on.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentModel {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("commentable_type")
    @Expose
    public String commentable_type;
    @SerializedName("commentable_id")
    @Expose
    public long commentable_id;
    @SerializedName("comment")
    @Expose
    public String comment;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("user")
    @Expose
    public UserModel user;
    @SerializedName("photo_url")
    @Expose
    public String photo_url;
}
