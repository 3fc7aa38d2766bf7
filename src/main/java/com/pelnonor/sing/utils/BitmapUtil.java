/*
 * Converts images between Base64 text, byte arrays, files and Bitmap objects, and resizes, crops,
 * JPEG-compresses and rotates them. Most methods recycle the Bitmap they are given once they have
 * produced a new one, so a caller must keep only the returned or written result.
 * rotateBitmapFromDegree decodes through decodeFile, reads orientation with getBitmapDegree, and
 * then rotates through rotateBitmap(Bitmap, int), as every rotation path does. Most methods log
 * failures and return null; decodeFile and getBitmapDegree throw IOException instead.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Decodes the Base64 text, or the data URL imageByteToBase64 makes, re-encodes it as a
     * quality-100 JPEG and decodes that again, so the returned bitmap holds JPEG round-trip pixels
     * and no transparency. Returns null when the bytes are no image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytArr = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytArr, 0, bytArr.length);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap to outputFilePath as a JPEG of the given quality (0 to 100) and returns
     * that path, or null if opening or writing the file fails. The whole image is compressed into
     * memory first and then written in one call.
     */
    public static String bitmap2File(String outputFilePath, Bitmap bitmap, int quality) {
        String recFile = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFilePath);
            fos.write(baos.toByteArray());
            Log.d(TAG, "pic size: " + outputFilePath.length());
            recFile = outputFilePath;
        } catch (Exception e) {
            Log.d(TAG, "save picture error: " + e.getMessage());
        } finally {
            // This runs whether or not the write succeeded, so the input bitmap is always recycled
            // and the caller must not draw or reuse it afterwards.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return recFile;
    }

    /**
     * Returns the bitmap as quality-100 JPEG bytes. Returns null when the bitmap is null, already
     * recycled, or compression throws. On success the bitmap is recycled.
     */
    public static byte[] bmpToBytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream bos = null;

            try {
                if (bitmap.isRecycled()) {
                    return null;
                }

                bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Recycling comes only after compress has copied the pixels into the stream;
                // moving it earlier would make compress fail on a recycled bitmap.
                bitmap.recycle();
                return bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return null;
    }

    /**
     * Crops a cover image around its centre and returns the crop. Tall images get a 284:344
     * (width:height) frame; wide and square ones get 344:284. The input is recycled unless it is
     * itself returned.
     */
    public static Bitmap clipConcertHallCoverBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int newBmpHeight;
        int newBmpWidth;
        int offSetX;
        int offSetY;
        if (bitmap.getHeight() > bitmap.getWidth()) {//竖屏
            if (bitmap.getWidth() * 344 > bitmap.getHeight() * 284) {
                newBmpWidth = bitmap.getHeight() * 284 / 344;
                newBmpHeight = bitmap.getHeight();
                offSetX = (bitmap.getWidth() - newBmpWidth) / 2;
                offSetY = 0;
            } else {
                newBmpWidth = bitmap.getWidth();
                // Keeps the full width and takes a height of width*344/284 from the middle. For
                // 568x1000 that is 688 rows starting at offSetY = (1000-688)/2 = 156.
                newBmpHeight = bitmap.getWidth() * 344 / 284;
                offSetX = 0;
                offSetY = (bitmap.getHeight() - newBmpHeight) / 2;
            }
        } else {//横屏
            if (bitmap.getWidth() * 284 >= bitmap.getHeight() * 344) {
                // Keeps the full height and takes a width of height*344/284 from the middle. For
                // 1000x568 that is 688 columns starting at offSetX = 156.
                newBmpWidth = bitmap.getHeight() * 344 / 284;
                newBmpHeight = bitmap.getHeight();
                offSetX = (bitmap.getWidth() - newBmpWidth) / 2;
                offSetY = 0;
            } else {
                newBmpWidth = bitmap.getWidth();
                newBmpHeight = bitmap.getWidth() * 284 / 344;
                offSetX = 0;
                offSetY = (bitmap.getHeight() - newBmpHeight) / 2;
            }
        }
        Bitmap outBitmap;
        try {
            // The ratio checks above keep the frame inside the image; for example, 500x600 takes
            // the full height and a width of 600*284/344=495 from offSetX = 2.
            if (offSetX < 0) {
                offSetX = 0;
            }
            if (offSetY < 0) {
                offSetY = 0;
            }
            outBitmap = Bitmap.createBitmap(bitmap, offSetX, offSetY, newBmpWidth, newBmpHeight);
        } catch (Exception e) {
            // createBitmap rejects a frame that runs past the source, so in that case the full
            // image is copied uncropped.
            outBitmap = Bitmap.createBitmap(bitmap);
        }
        // The source is recycled unless createBitmap handed it back itself (an immutable source
        // taken whole), so callers must switch to the returned bitmap.
        if (outBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return outBitmap;
    }

    /**
     * Decodes the file and scales it to targetWidth, keeping the aspect ratio. It then
     * JPEG-encodes it from quality 100 downward until the output is at most maxSize KiB. A
     * targetWidth or maxSize of 0 or less skips that step, and an undecodable file returns null.
     */
    public static byte[] compressImageToByte(String filePath, int maxSize, int targetWidth) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        byte[] bytes = null;
        if (bitmap == null || bitmap.isRecycled())  {
            return bytes;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth > 0 && targetWidth > 0)  {
            float scale = targetWidth * 1.0f / bitmapWidth;
            // Adding 0.5 before truncating rounds the height. Scaling 1080x1920 to width 540 gives
            // 1920*540/1080 + 0.5 = 960.5, stored as 960.
            int targetHeight = (int)((float)bitmapHeight  * targetWidth  /  bitmapWidth  + 0.5);
            Matrix matrix = new Matrix();
            matrix.postScale(scale,  scale, 0, 0);
            Bitmap targetBmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBmp);
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(bitmap, matrix, paint);
            // Releases the full-size decode before encoding, since only the scaled copy is used
            // from here on.
            if (targetBmp != bitmap) {
                bitmap.recycle();
            }
            bitmap = targetBmp;
            Log.d(TAG, "--scale bitmap ow:" + bitmapWidth + "  oH:" + bitmapHeight + "  tw:" + targetWidth + "  tH:" + targetHeight);
        }

        int quality = 100;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // With maxSize 200 the loop re-encodes while the output exceeds 204800 bytes. Quality
            // goes 100, 90 and so on down to 10, so at most nine extra encodes run, and the last
            // result is kept even if it is still too large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // lowest quality tried is 10
            while (quality > 10 && maxSize > 0 && baos.toByteArray().length > maxSize * 1024) {
                quality -= 10;
                // Each attempt needs a fresh stream because compress appends; reusing the old one
                // would measure both encodings together.
                baos.close();
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }

            bytes = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            return null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return bytes;
    }

    /**
     * Decodes the bytes with the given inSampleSize, so 2 yields half the width and height, a
     * quarter of the pixels. Returns null if the data cannot be decoded.
     */
    public static Bitmap compressSampling(byte[] bytes, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

    }
    /**
     * Returns null for a missing file. Otherwise it decodes the file subsampled by inSampleSize,
     * opening it once per decode pass because each decodeStream consumes its stream. An
     * IOException from opening or closing the file propagates.
     */
    public static Bitmap decodeFile(String filePath, int inSampleSize) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        FileInputStream input = new FileInputStream(file);
        BitmapFactory.decodeStream(input, null, opts);
        input.close();
        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inSampleSize = inSampleSize;
        input = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, opts2);
        input.close();
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to a rotation in degrees. Mirrored orientations and a missing
     * tag both give 0, and an unreadable file throws IOException.
     */
    public static int getBitmapDegree(String path) throws IOException {
        ExifInterface exifInterface = new ExifInterface(path);
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
    /**
     * Returns null for null or empty input. Otherwise it returns single-line (NO_WRAP) Base64 text
     * prefixed as a JPEG data URL, whatever format the bytes really hold.
     */
    public static String imageByteToBase64(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        if (!base64.startsWith("data:image")) {
            base64 = "data:image/jpeg;base64," + base64;
        }
        return base64;
    }

    /**
     * The Bitmap overload recycles the decoded bitmap, so only the rotated result survives.
     */
    public static Bitmap rotateBitmap(byte[] data, int rotate) {
        return rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), rotate);
    }

    /**
     * Saves the bytes to a temporary file so that decodeFile and getBitmapDegree can read the
     * image and its EXIF data from disk. It then decodes at half size, deletes the file and
     * applies a rotation. Returns null if any of these steps throws.
     */
    public static Bitmap rotateBitmapFromDegree(byte[] data, Context context) {
        String imagePath = "";
        if (data != null) {
            FileOutputStream fos = null;
            try {
                imagePath = FileUtils.makeFilePath(context);
                fos = new FileOutputStream(imagePath);
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Bitmap bitmap = null;
        try {
            // Sample size 2 halves each dimension; for example, a 4000x3000 photo decodes as
            // 2000x1500.
            bitmap = decodeFile(imagePath, 2);
            int bitmapDegree = getBitmapDegree(imagePath);
            Log.d(TAG, "showPicPreView9: " + bitmapDegree + " file: " + imagePath);
            if (data != null) {
                // The file is deleted only after the decode and the EXIF read, since both need it
                // on disk.
                new File(imagePath).delete();
            }
            String model = Build.MODEL;
            // The device models matched here are turned 90 degrees whatever their EXIF data says.
            if ((model.contains("AL00") && model.contains("STK")) || model.contains("BTV-W09")) {
                bitmap = rotateBitmap(bitmap, 90);
            } else if (bitmapDegree > 0) {
                bitmap = rotateBitmap(bitmap, bitmapDegree);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Rotates by the given degrees; createBitmap sizes the result to the rotated bounds, so a
     * 90-degree turn of 400x300 yields 300x400. The source is recycled.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int degrees) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // The final true enables bilinear filtering, which smooths angles other than multiples of
        // 90.
        Bitmap rotated = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return rotated;
    }


}
