package com.sydato.android.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * The files of a downloaded guide, kept in one folder per product identifier: manifest.json, the
 * guide's database and its images.
 */
public class GuideBundle {

    public static final String MANIFEST = "manifest.json";
    public static final String DATABASE = "guide.db";

    private final File root;

    public GuideBundle(Context context, String productIdentifier) {
        this.root = new File(getGuideBundleRootPath(productIdentifier, context));
    }

    public static String getGuideBundleRootPath(String productIdentifier, Context context) {
        return new File(getBundlesDir(context), productIdentifier).getAbsolutePath();
    }

    static File getBundlesDir(Context context) {
        return new File(context.getFilesDir(), "bundles");
    }

    public File getRoot() {
        return root;
    }

    public File getFile(String name) {
        return new File(root, name);
    }

    public Uri getFileUri(String name) {
        return Uri.fromFile(getFile(name));
    }

    /**
     * An image of another guide's bundle, named by its product identifier.
     */
    public File getImageAsFile(String productIdentifier, String image) {
        return new File(new File(root.getParentFile(), productIdentifier), image);
    }

    /**
     * The image decoded, or null when the bundle has no such image.
     */
    public Bitmap getBitmap(String name) {
        File file = getFile(name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public boolean isDownloaded() {
        return getFile(MANIFEST).isFile() && getFile(DATABASE).isFile();
    }
}
