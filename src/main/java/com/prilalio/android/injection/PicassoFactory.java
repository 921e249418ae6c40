/*
 * Returns the Picasso image loader bound to the given application context.
 */
package com.prilalio.android.injection;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoFactory {
    public static Picasso create(Context appContext) {
        return Picasso.with(appContext);
    }
}
