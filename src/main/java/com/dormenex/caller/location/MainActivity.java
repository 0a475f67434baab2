/*
 * A single app-wide static flag that gates the one-time rating prompt.
 */
package com.dormenex.caller.location;

public class MainActivity {
    // Set when the app starts; the detail screen shows the rating prompt once, then clears it.
    public static boolean shouldShowAd = true;
}
