package com.sydato.android.controller.abtesting;

/**
 * An A/B testing service: it tells, through the callback, which variation of a test this device
 * is in.
 */
public interface ABTester {

    void getVariation(String testName, ABTestCallback callback);
}
