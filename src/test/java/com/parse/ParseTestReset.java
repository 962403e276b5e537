package com.parse;

/**
 * Test helper: each Robolectric test runs Application.onCreate again, and a second
 * Parse.initialize throws, so the tests undo it (Parse.destroy is package-private).
 */
public class ParseTestReset {
    public static void reset() {
        ParseRequest.setDefaultInitialRetryDelay(1);
        // The command cache of a test that never went online has no notifier to close.
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
