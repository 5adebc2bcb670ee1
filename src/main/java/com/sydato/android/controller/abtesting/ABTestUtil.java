package com.sydato.android.controller.abtesting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ABTestUtil {

    private static final Map<String, ABVariation> VARIATIONS = new ConcurrentHashMap<>();

    /**
     * Asks the A/B testing service for the test's variation once a callback is set; with no
     * service, the callback hears an error at once.
     */
    public static VariationRequest getVariation(String testName) {
        return new VariationRequest(testName);
    }

    /**
     * Keeps the variation, by test name, for the rest of the run.
     */
    public static void saveVariation(ABVariation variation) {
        if (variation != null) {
            VARIATIONS.put(variation.getTestName(), variation);
        }
    }

    public static class VariationRequest {

        private final String testName;

        private VariationRequest(String testName) {
            this.testName = testName;
        }

        public void setCallback(ABTestCallback callback) {
            ABTester tester = ABTestingFactory.getInstance().getTester();
            if (tester != null) {
                tester.getVariation(testName, callback);
            } else {
                callback.onError();
            }
        }
    }
}
