// Stand-in for Fabric (crash reporting SDK, not served): there is no service to start; the kits
// report to the device log by themselves.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
