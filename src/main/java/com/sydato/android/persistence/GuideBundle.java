/*
 * Ties a guide's product identifier to a folder under the app's files directory and fills that
 * folder from the API. download fetches one JSON bundle, builds a new database in a side file,
 * swaps it in for the old one, and then writes the manifest from the same bundle. isDownloaded
 * checks that both files are there. The other methods only build paths or URIs under the root; of
 * these, only getBitmap checks that the file exists.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuideTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The files of a downloaded guide, kept in one folder per product identifier: manifest.json, the
 * guide's database and its images.
 */
public class GuideBundle {

    /**
     * getFile resolves both names against root, and isDownloaded needs both files to exist.
     */
    public static final String MANIFEST = "manifest.json";
    public static final String DATABASE = "guide.db";

    private final File root;

    public GuideBundle(Context context, String productIdentifier) {
        // The folder's name is the product identifier, and download reads it back with
        // root.getName().
        this.root = new File(getGuideBundleRootPath(productIdentifier, context));
    }

    public static String getGuideBundleRootPath(String productIdentifier, Context context) {
        return new File(getBundlesDir(context), productIdentifier).getAbsolutePath();
    }

    static File getBundlesDir(Context context) {
        // Every bundle folder shares this parent, which is how getImageAsFile reaches a sibling
        // bundle through root.getParentFile().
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
        // For example, root .../bundles/abc with identifier "xyz" and image "a.png" gives
        // .../bundles/xyz/a.png; nothing checks that the file exists.
        return new File(new File(root.getParentFile(), productIdentifier), image);
    }

    /**
     * The image decoded, or null when the bundle has no such image.
     */
    public Bitmap getBitmap(String name) {
        File file = getFile(name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Fetches the guide from the API host and writes it here, in place of what was here before:
     * its manifest and its database. Blocks until done.
     */
    public void download(Context context) throws IOException {
        // The folder name goes into the URL, so bundle abc is fetched from
        // <host>/api/guides/abc/bundle/.
        String productIdentifier = root.getName();
        Request request = new Request.Builder()
                .url(Settings.getAPIHost(context) + "/api/guides/" + productIdentifier + "/bundle/")
                .build();
        JsonObject bundle;
        // try-with-resources closes the response even when the status check throws, and a failed
        // status stops before any file is touched, so the current guide stays as it was.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + productIdentifier);
            }
            // The whole body is read into memory, and getAsJsonObject throws unless the top-level
            // JSON value is an object.
            bundle = JsonParser.parseString(response.body().string()).getAsJsonObject();
        }

        root.mkdirs();
        // The new database is built in "guide.db.new" so the current one stays readable until the
        // new one is complete; deleting first clears any file left there by an earlier failed run.
        File database = getFile(DATABASE + ".new");
        SQLiteDatabase.deleteDatabase(database);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
        try {
            // false means the tables are created without IF NOT EXISTS, which works because the
            // file was just deleted.
            DaoMaster.createAllTables(db, false);
            DaoSession session = new DaoMaster(db).newSession();
            Gson gson = new Gson();
            // Each bundle key holds JSON that Gson maps onto the matching entity or array; every
            // list goes in with its own insertInTx transaction.
            session.getGuideDao().insert(gson.fromJson(bundle.get("guide"), Guide.class));
            session.getGuideEventDao().insertInTx(Arrays.asList(gson.fromJson(bundle.get("events"), GuideEvent[].class)));
            session.getGuideTrackDao().insertInTx(Arrays.asList(gson.fromJson(bundle.get("tracks"), GuideTrack[].class)));
            session.getGuideLocationDao().insertInTx(Arrays.asList(gson.fromJson(bundle.get("locations"), GuideLocation[].class)));
            session.getGuideEventLocationDao().insertInTx(Arrays.asList(gson.fromJson(bundle.get("event_locations"), GuideEventLocation[].class)));
            session.getGuidePoiDao().insertInTx(Arrays.asList(gson.fromJson(bundle.get("pois"), GuidePoi[].class)));
            session.getGuideMenuItemDao().insertInTx(Arrays.asList(gson.fromJson(bundle.get("menu_items"), GuideMenuItem[].class)));
        } finally {
            // The database is closed even when an insert throws; in that case the .new file stays
            // behind until the next download deletes it.
            db.close();
        }
        // The old database is deleted before the rename; if the rename then fails, the guide has
        // no database and isDownloaded returns false.
        SQLiteDatabase.deleteDatabase(getFile(DATABASE));
        if (!database.renameTo(getFile(DATABASE))) {
            throw new IOException("can't replace " + getFile(DATABASE));
        }
        // The manifest is written only after the new database is in place, and FileOutputStream
        // truncates any earlier manifest.
        try (Writer manifest = new OutputStreamWriter(new FileOutputStream(getFile(MANIFEST)), StandardCharsets.UTF_8)) {
            manifest.write(bundle.get("manifest").toString());
        }
    }

    public boolean isDownloaded() {
        return getFile(MANIFEST).isFile() && getFile(DATABASE).isFile();
    }
}
