/*
 * Contract for objects that produce a Bitmap from a given Context.
 */
package com.zalnoVio.stormFighting.smartimage;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    Bitmap getBitmap(Context context);
}
