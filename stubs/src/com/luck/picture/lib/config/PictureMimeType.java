// Stand-in for PictureSelector 2.x's PictureMimeType: the MIME type that the system picker is
// asked for.
package com.luck.picture.lib.config;

public class PictureMimeType {

    public static String ofImage() {
        return "image/*";
    }
}
