package com.bradalor.inspiration.model.V1;

/**
 * Photo entry of an upload (UploadModel.photoList). Its callers only hold it in lists and read no
 * member of it.
 */
public class BasePhoto {
}
