package com.sydato.android.controller.urilauncher;

import android.net.Uri;

/**
 * A link into a guide, gb://guide/{guideId}/{module}[/{id}]..., read into its guide and the
 * modules along its path.
 */
public class GuideUri {

    public static class Module {
        private final String name;
        private final long id;

        Module(String name, long id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        /**
         * The number that follows the module in the path, or 0.
         */
        public long getId() {
            return id;
        }
    }

    public final Uri uri;
    public final long guideId;
    public final Module[] modules;

    GuideUri(Uri uri, long guideId, Module[] modules) {
        this.uri = uri;
        this.guideId = guideId;
        this.modules = modules;
    }

    /**
     * The last module of the path, which names the screen; null for the guide itself.
     */
    public Module getModule() {
        return modules.length > 0 ? modules[modules.length - 1] : null;
    }

    public String getParameter(String name) {
        return uri.getQueryParameter(name);
    }
}
