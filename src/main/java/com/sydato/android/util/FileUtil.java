package com.sydato.android.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * A folder of the app's private storage, made if missing.
     */
    public static String getAppDataPath(Context context, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        // The result is ignored: an existing folder is fine, and a failure only shows when the
        // folder is used.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
