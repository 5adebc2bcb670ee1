/*
 * Holds fixed integer identifiers for viewfinder colors and dimensions, grouped into nested holder
 * classes so callers refer to them by constant name.
 */
package me.dm7.barcodescanner.core;

/**
 * Declared final so it cannot be subclassed; it only groups the nested constant holders.
 */
public final class ScannerResources {
    public static final class ViewfinderColors {
        public static final int viewfinder_border = 2131624366;
        public static final int viewfinder_laser = 2131624368;
        public static final int viewfinder_mask = 2131624369;
    }

    public static final class FrameDimens {
        public static final int frame_top_margin = 2131296535;
    }

    public static final class ViewfinderDimens {
        public static final int viewfinder_border_length = 2131361792;
        public static final int viewfinder_border_width = 2131361793;
    }
}
