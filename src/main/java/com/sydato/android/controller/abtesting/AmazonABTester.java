// Stand-in: the A/B testing service (Amazon's) can't be had here. This tester answers at once
// that there is no variation, so the app runs its default flow.
package com.sydato.android.controller.abtesting;

import android.content.Context;

public class AmazonABTester implements ABTester {

    public AmazonABTester(Context context) {
    }

    @Override
    public void getVariation(String testName, ABTestCallback callback) {
        callback.onError();
    }
}
