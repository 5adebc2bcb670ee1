/*
 * Gathers small, unrelated helpers. They read loosely typed bundle values, test two arrays for a
 * shared element, check device features and screen class, and copy activity extras into fragment
 * arguments. One helper also measures the device's largest OpenGL texture size once and caches it
 * in shared preferences, so that later calls return at once.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Util {

    /**
     * An int argument that may also have been stored as a long or a numeric string; 0 when absent.
     */
    public static int getInt(String key, Bundle bundle) {
        // Bundle.get returns whatever type was stored, so Integer, Long and Double all pass the
        // Number check. A long beyond the int range wraps in intValue, so 4294967297L gives 1.
        Object value = bundle != null ? bundle.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // A numeric string such as "42" gives 42, while "4.2" or "abc" falls through to 0.
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignore) {
            }
        }
        return 0;
    }

    public static boolean intersects(long[] a, long[] b) {
        // Every pair is compared, so the cost is a.length times b.length. An empty array on either
        // side gives false.
        for (long x : a) {
            for (long y : b) {
                if (x == y) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isLargeTabletLandscapeMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Masking keeps only the screen size class, and only the extra-large class reaches XLARGE.
        boolean xlarge = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return xlarge && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hands the activity's intent extras to the fragment as its arguments.
     */
    public static void transferExtras(Activity activity, Fragment fragment) {
        Bundle extras = activity.getIntent().getExtras();
        // The copy keeps later changes to the arguments away from the intent. With no extras, the
        // fragment still gets an empty bundle rather than null.
        fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
    }

    /**
     * Stores the largest texture size that OpenGL allows on this device, read once from a
     * throwaway GL context. Nothing is stored where no GL context can be made.
     */
    public static void setMaxTextureSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_TEXTURE, Context.MODE_PRIVATE);
        // If the key is present, an earlier run already stored a size, so the GL work succeeds at
        // most once per install of the preferences.
        if (prefs.contains(Constants.PREF_TEXTURE_GL_MAX_TEXTURE_SIZE)) {
            return;
        }
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major version into version[0] and the minor version into
            // version[1].
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return;
            }
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for a config that can render OpenGL ES 2, and one match is enough.
            int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            // count[0] receives the number of matches, capped at the single slot given.
            EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0);
            if (count[0] > 0) {
                EGLContext glContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                // A 1x1 offscreen surface is enough because nothing is drawn. A context must be
                // current before the GLES20 query below can return a value.
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                EGL14.eglMakeCurrent(display, surface, surface, glContext);
                int[] maxSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                // A zero result means the query gave nothing, so nothing is stored and the next
                // call tries again.
                if (maxSize[0] > 0) {
                    prefs.edit().putInt(Constants.PREF_TEXTURE_GL_MAX_TEXTURE_SIZE, maxSize[0]).apply();
                }
                // The context is unbound before the surface and context are destroyed, so both can
                // be freed. The display is then terminated whether or not a config was found.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, glContext);
            }
            EGL14.eglTerminate(display);
        } catch (RuntimeException | LinkageError noGl) {
            // No GL on this device or host: leave the size unknown.
        }
    }
}
