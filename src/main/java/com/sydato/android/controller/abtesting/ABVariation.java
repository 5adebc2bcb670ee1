package com.sydato.android.controller.abtesting;

/**
 * The variation of an A/B test that this device is in.
 */
public class ABVariation {

    private final String testName;
    private final String variationName;

    public ABVariation(String testName, String variationName) {
        this.testName = testName;
        this.variationName = variationName;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariationName() {
        return variationName;
    }
}
