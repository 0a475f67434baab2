// Stand-in for the image-loading library (no registry serves it here): hands on to Picasso 2.5.2,
// which does the loading.
package com.image.loading;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageLoader {
    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
