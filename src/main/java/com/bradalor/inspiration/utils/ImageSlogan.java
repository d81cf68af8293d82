/*
 * Builds image URLs by appending a processing query that asks the image server for a resized or
 * cropped JPEG. Each method returns local URLs unchanged, because the query only applies to remote
 * images.
 */
package com.bradalor.inspiration.utils;

public class ImageSlogan {

    public static String image_with_accurate_size(String imgUrl, int wSize, int hSize) {
        // Builds the same query as image_with_width_size; for example, "img" with width 720
        // becomes "img?imageView2/2/w/720/format/jpg".
        if(!ImageLoaderUtils.isLocalUrl(imgUrl)) {
            imgUrl =String.format("%s?imageView2/2/w/%d/format/jpg", imgUrl, wSize);
        }

        return imgUrl;
    }

    /**
     * Cropped to exactly wSize by hSize, for fixed-size thumbnails.
     */
    public static String image_with_accurate_size2(String imgUrl, int wSize, int hSize) {
        if(!ImageLoaderUtils.isLocalUrl(imgUrl)) {
            // For example, 200 by 100 gives "img?imageView2/1/w/200/h/100/format/jpg".
            imgUrl =String.format("%s?imageView2/1/w/%d/h/%d/format/jpg", imgUrl, wSize, hSize);
        }
        return imgUrl;
    }

    public static String image_with_width_size(String imgUrl, int wSize) {
        if(!ImageLoaderUtils.isLocalUrl(imgUrl)) {
            imgUrl =String.format("%s?imageView2/2/w/%d/format/jpg", imgUrl, wSize);
        }
        return imgUrl;
    }

    /**
     * 图片显示策略
     *
     * @param imgUrl     图片URL
     * @param width      按固定尺寸压缩
     */
    public static String image(String imgUrl, int width) {
        if(!ImageLoaderUtils.isLocalUrl(imgUrl)) {
            imgUrl =String.format("%s?imageView2/2/w/%d/format/jpg", imgUrl, width);
        }
        return imgUrl;
    }

    /**
     * 头像显示策略
     */
    public static String getAvatar_IMG(String imgUrl) {
        if(!ImageLoaderUtils.isLocalUrl(imgUrl)) {
            // Always a 120 by 120 centred crop, whatever the source size.
            imgUrl =String.format("%s?imageMogr2/thumbnail/!120x120r/gravity/center/crop/120x120/format/jpg",imgUrl);
        }
        return imgUrl;
    }


    public static String formatImage(String imageUrl)
    {
        if(!ImageLoaderUtils.isLocalUrl(imageUrl)) {
            // Converts the image to JPEG without any resize.
            imageUrl =String.format("%s?imageView2/2/format/jpg", imageUrl);
        }
        return imageUrl;
    }
}
