/*
 * A base AdListener that only stores a Context for subclasses to use in their ad callbacks. It
 * overrides no callback itself.
 */
package com.example.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

// The ad listener that the screens subclass; it keeps the context that the ads were requested in.
public class AdListenerHelper extends AdListener {
    protected final Context context;

    public AdListenerHelper(Context context) {
        this.context = context;
    }
}
