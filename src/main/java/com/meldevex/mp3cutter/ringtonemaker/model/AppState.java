/*
 * Two process-wide static flags: rewardedAvailable starts true and billingAvailable starts false.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

/**
 * Process-wide flags that MyApplication sets at start-up.
 */
public class AppState {
    public static boolean rewardedAvailable = true;
    public static boolean billingAvailable;
}
