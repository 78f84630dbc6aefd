/*
 * Declares a one-method contract that turns a file name into an Android Bitmap.
 */
package com.velbevik.dao;

import android.graphics.Bitmap;

public interface BitmapLoader
{
	Bitmap loadBitmap (String fileName);
}
