/*
 * Small stand-in for the outside library Matisse's MimeType (com.zhihu.matisse), written for this
 * project; it is not the library's code. It gives the mime type the picker is started with.
 */
package com.zhihu.matisse;

public final class MimeType {

    private MimeType() {
    }

    public static String ofImage() {
        return "image/*";
    }
}
