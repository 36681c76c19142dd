/*
 * Reads an image through a ContentResolver at reduced resolution, rotating it when asked, and
 * writes bitmaps or copies files at the filesystem paths of URIs. The three shorter readBitmap
 * overloads fill in rotation 0 or the default sample size and hand over to the four-argument one,
 * which opens, decodes and closes the stream.
 */
package app.h2.calrorel.h2app.utility;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads images from file or content URIs, downsampled and turned, and writes them to files.
 */
public class BitmapHelper {

    /**
     * Sample size of readBitmap without one: every second pixel in each direction.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 2;

    public static Bitmap readBitmap(Uri uri, ContentResolver resolver) {
        return readBitmap(uri, 0, resolver, DEFAULT_SAMPLE_SIZE);
    }

    public static Bitmap readBitmap(Uri uri, ContentResolver resolver, int sampleSize) {
        return readBitmap(uri, 0, resolver, sampleSize);
    }

    public static Bitmap readBitmap(Uri uri, int rotateXDegrees, ContentResolver resolver) {
        return readBitmap(uri, rotateXDegrees, resolver, DEFAULT_SAMPLE_SIZE);
    }

    /**
     * Returns null when the image can't be read.
     */
    public static Bitmap readBitmap(Uri uri, int rotateXDegrees, ContentResolver resolver, int sampleSize) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each side is divided by the sample size, so 2 keeps a quarter of the pixels;
            // BitmapFactory treats values below 1 as 1.
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null || rotateXDegrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateXDegrees);
            // Rotates the whole bitmap with filtering; at 90 degrees a 400x300 bitmap becomes
            // 300x400.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the source itself, and that object must then not be
            // recycled.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return; in is still null if openInputStream threw, and close skips a
            // null stream.
            close(in);
        }
    }

    /**
     * Writes the bitmap as JPEG to the path of a file URI.
     */
    public static void saveToFile(Uri target, Bitmap bitmap) throws IOException {
        // Only the URI's path is used, so target must name a local file.
        OutputStream out = new FileOutputStream(target.getPath());
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Copies one file URI to another, byte for byte.
     */
    public static void copy(Uri source, Uri target) throws IOException {
        InputStream in = new FileInputStream(source.getPath());
        try {
            OutputStream out = new FileOutputStream(target.getPath());
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream; a 10000-byte file goes across as 8192 bytes,
                // then 1808.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Failures while closing are only printed, so they never replace the result readBitmap
     * returns.
     */
    private static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
