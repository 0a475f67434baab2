/*
 * Shows a two-button AlertDialog. The positive button starts an ACTION_VIEW intent for a market
 * URI built from the app's package name, and "Later" only dismisses the dialog.
 */
package com.example.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

// Asks the user to rate the app; "Rate now" opens the app's store page.
public class RatingPrompt {
    private final Context context;

    public RatingPrompt(Context context) {
        this.context = context;
    }

    public void show() {
        // The context must be able to host a dialog, such as an Activity.
        new AlertDialog.Builder(context)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
