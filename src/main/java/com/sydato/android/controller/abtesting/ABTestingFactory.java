package com.sydato.android.controller.abtesting;

/**
 * Holds the A/B testing service that the app uses; none until the application sets one.
 */
public class ABTestingFactory {

    private static final ABTestingFactory INSTANCE = new ABTestingFactory();

    private ABTester tester;

    public static ABTestingFactory getInstance() {
        return INSTANCE;
    }

    public void setTester(ABTester tester) {
        this.tester = tester;
    }

    public ABTester getTester() {
        return tester;
    }
}
