/*
 * Loads an image Uri into a Bitmap in two passes over the content resolver. The first pass reads
 * only the dimensions, and the second decodes with a power-of-two sample size chosen from them. It
 * returns null if either stream cannot be opened or an IOException occurs.
 */
package com.lormetro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked image for preview, scaled down by powers of two to at most 1024 px a side.
 */
public class PhotoUtils {
    private static final int MAX_SIDE = 1024;

    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until both sides fit within 1024 px. For 4000 x 3000 it goes 1 →
            // 2 (2000 x 1500) → 4 (1000 x 750), so the sample is 4. If the bounds fail to decode,
            // both sides stay -1 and the sample stays 1.
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            // New options turn inJustDecodeBounds off. The stream is reopened because the first
            // pass has consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Null if the data cannot be decoded as an image.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
