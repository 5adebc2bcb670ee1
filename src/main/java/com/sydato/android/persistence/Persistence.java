/*
 * Global holders for stores, filled by initialize and null until then. PerGuide caches one store
 * per guide id, and creates it on first get only if the guide is downloaded. Single caches one
 * store for the whole app. The anonymous subclasses in initialize supply the create step. Each one
 * captures the context passed to initialize, which StoreCache gives as the application context.
 * Calling initialize again replaces every holder, so earlier cached stores are dropped and built
 * again on their next get.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The stores of the app, each kept once per downloaded guide. They are set up at start by
 * StoreCache, and are null before.
 */
public class Persistence {

    /**
     * Uses the fully qualified name because DaoSession here means the guide database's session,
     * while the import refers to the app database's session.
     */
    public static PerGuide<com.sydato.android.guide.DaoSession> GUIDE_SESSION;
    public static PerGuide<MenuItemsPersistence> MENU_ITEMS_PERSISTENCE;
    public static PerGuide<GuidePersistence> GUIDE_PERSISTENCE;
    public static PerGuide<GuideOptionPersistence> GUIDE_OPTION_PERSISTENCE;
    public static PerGuide<GuideBundle> BUNDLE_PERSISTENCE;
    public static Single<DaoSession> APP_SESSION;
    public static Single<RatingPreferences> RATING_PREFERENCES;

    static void initialize(final Context context) {
        GUIDE_SESSION = new PerGuide<com.sydato.android.guide.DaoSession>() {
            @Override
            protected com.sydato.android.guide.DaoSession create(Guide guide) {
                // GUIDE_SESSION and MENU_ITEMS_PERSISTENCE each call guide.getDatabase, so whether
                // they share one connection depends on Guide.
                return guide.getDatabase(context).getSession();
            }
        };
        MENU_ITEMS_PERSISTENCE = new PerGuide<MenuItemsPersistence>() {
            @Override
            protected MenuItemsPersistence create(Guide guide) {
                return new MenuItemsPersistence(guide.getDatabase(context).getSession());
            }
        };
        GUIDE_PERSISTENCE = new PerGuide<GuidePersistence>() {
            @Override
            protected GuidePersistence create(Guide guide) {
                return new GuidePersistence();
            }
        };
        GUIDE_OPTION_PERSISTENCE = new PerGuide<GuideOptionPersistence>() {
            @Override
            protected GuideOptionPersistence create(Guide guide) {
                return new GuideOptionPersistence(guide);
            }
        };
        BUNDLE_PERSISTENCE = new PerGuide<GuideBundle>() {
            @Override
            protected GuideBundle create(Guide guide) {
                // Reuses the bundle that the Guide already holds instead of building a new one
                // from the product identifier.
                return guide.getBundle();
            }
        };
        APP_SESSION = new Single<DaoSession>() {
            @Override
            protected DaoSession create() {
                return new GuidebookDatabase(context).newAppSession();
            }
        };
        RATING_PREFERENCES = new Single<RatingPreferences>() {
            @Override
            protected RatingPreferences create() {
                return new RatingPreferences(context);
            }
        };
    }

    /**
     * One store per downloaded guide, made on first use; null for a guide that is not downloaded.
     */
    public abstract static class PerGuide<T> {
        /**
         * Keyed by guide id; a guide that is not downloaded gets no entry, so once it is
         * downloaded a later get creates its store.
         */
        private final Map<Long, T> stores = new HashMap<>();

        /**
         * synchronized so that two threads asking for the same guide get one store, not two.
         */
        public synchronized T get(long guideId) {
            T store = stores.get(guideId);
            if (store == null) {
                // GuideSet looks guides up by int id, so the long key is narrowed here.
                Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
                if (guide != null) {
                    // A create that returns null is not cached and runs again on the next get.
                    store = create(guide);
                    stores.put(guideId, store);
                }
            }
            return store;
        }

        protected abstract T create(Guide guide);
    }

    /**
     * One store for the app, made on first use.
     */
    public abstract static class Single<T> {
        private T store;

        public synchronized T get() {
            // A null result from create is likewise not kept, so create runs again on the next
            // get.
            if (store == null) {
                store = create();
            }
            return store;
        }

        protected abstract T create();
    }
}
