// Stand-in for PictureSelector 2.x's PictureFileUtils: deleteCacheDirFile empties the picker's
// cache folder, "picture" in the app's cache dir.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

    public static void deleteCacheDirFile(Context context) {
        File[] files = new File(context.getCacheDir(), "picture").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
