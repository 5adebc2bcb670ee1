// Stand-in for Fabric's Kit (crash reporting SDK, not served): what the app calls of it.
package io.fabric.sdk.android;

public abstract class Kit {
}
