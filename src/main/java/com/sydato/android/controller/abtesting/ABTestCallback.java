/*
 * Receives the answer to a variation request: the device's variation, or an error with no detail.
 */
package com.sydato.android.controller.abtesting;

public interface ABTestCallback {

    void onComplete(ABVariation variation);

    void onError();
}
