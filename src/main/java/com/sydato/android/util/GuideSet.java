/*
 * Keeps the downloaded guides in a static instance that initialize replaces whole. It lists the
 * folders under the bundle root, reads the manifest of each downloaded bundle into a Guide, and
 * posts an event so listeners can react. download fetches one bundle, rebuilds the set, then
 * initializes the store cache. Lookups scan the list of the instance they are called on, so a
 * caller holding an older instance keeps seeing the old guides.
 */
package com.sydato.android.util;

import android.content.Context;

import com.google.gson.Gson;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.StoreCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The guides downloaded to this device, read from their bundles.
 */
public class GuideSet implements Iterable<Guide> {

    /**
     * Starts empty, so get() returns a usable set before initialize runs.
     */
    private static GuideSet instance = new GuideSet(new ArrayList<Guide>());

    private final List<Guide> guides;

    private GuideSet(List<Guide> guides) {
        this.guides = guides;
    }

    /**
     * Reads every downloaded bundle, and tells the app that the set changed.
     */
    public static synchronized void initialize(Context context) {
        List<Guide> guides = new ArrayList<>();
        // listFiles returns null when the root is missing or not a folder, which leaves the set
        // empty.
        File[] roots = new File(GuideBundle.getGuideBundleRootPath("", context)).listFiles();
        if (roots != null) {
            for (File root : roots) {
                // Each folder's name is passed as the bundle's identifier.
                GuideBundle bundle = new GuideBundle(context, root.getName());
                if (bundle.isDownloaded()) {
                    try {
                        guides.add(new Guide(readManifest(bundle), bundle));
                    } catch (IOException | RuntimeException e) {
                        // An unreadable bundle is left out, as if it were not downloaded.
                    }
                }
            }
        }
        // The whole list is built before it is swapped in, so readers never see a half-filled set.
        instance = new GuideSet(guides);
        EventBus.getDefault().post(new GuideSetUpdated());
    }

    /**
     * Downloads the guide, or its latest version, and reads the set again. Blocks until done.
     */
    public static void download(Context context, String productIdentifier) throws IOException {
        new GuideBundle(context, productIdentifier).download(context);
        initialize(context);
        StoreCache.initialize(context);
    }

    public static GuideSet get() {
        return instance;
    }

    private static Guide.Manifest readManifest(GuideBundle bundle) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(bundle.getFile(GuideBundle.MANIFEST)), StandardCharsets.UTF_8))) {
            // Only the first line of manifest.json is parsed, so the JSON must sit on a single
            // line.
            return new Gson().fromJson(reader.readLine(), Guide.Manifest.class);
        }
    }

    public Guide get(String productIdentifier) {
        for (Guide guide : guides) {
            // Guides without an identifier never match; if two share one, the first in the list
            // wins.
            if (guide.getProductIdentifier() != null && guide.getProductIdentifier().equals(productIdentifier)) {
                return guide;
            }
        }
        return null;
    }

    public Guide getDownloadedWithId(int guideId) {
        for (Guide guide : guides) {
            // The first guide with this id is returned, or null when none has it.
            if (guide.getGuideId() == guideId) {
                return guide;
            }
        }
        return null;
    }

    public boolean contains(int guideId) {
        return getDownloadedWithId(guideId) != null;
    }

    @Override
    public Iterator<Guide> iterator() {
        return guides.iterator();
    }
}
