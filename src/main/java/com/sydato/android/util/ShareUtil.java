package com.sydato.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {

    /**
     * Lets the user pick an app to send the text, and the image when there is one.
     */
    public static void share(Context context, int titleRes, String subject, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            // With an image, only apps that take images are offered. The text still goes as an
            // extra.
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, context.getString(titleRes));
        // Lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
