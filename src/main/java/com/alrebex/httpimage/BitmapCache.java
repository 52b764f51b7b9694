/*
 * Contract for a key-addressed bitmap cache that stores values, loads bitmaps, checks keys and
 * drops one or all entries.
 */
package com.alrebex.httpimage;

import android.graphics.Bitmap;

public interface BitmapCache {
    public void clear();
    public void invalidate(String key);
    public boolean exists(String key);
    public void storeData(String key, Object value);
    public Bitmap loadData(String key);
}
