// Stand-in for the Crashlytics crash-reporting kit: reports nothing.
package com.crashlytics.android;

/**
 * Empty here, whereas the real Crashlytics class has logging and exception-reporting calls.
 */
public class Crashlytics {
}
