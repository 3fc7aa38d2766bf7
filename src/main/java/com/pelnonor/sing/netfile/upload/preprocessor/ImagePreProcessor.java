/*
 * Turns a photo path into a possibly downscaled, upright JPEG copy in outputDir and returns the
 * copy's absolute path, or null if any exception is thrown. compress first reads only the image
 * bounds and picks a sample size from maxWidth and maxHeight. It then decodes at that size,
 * applies the EXIF orientation with a matrix and writes the result through saveBitmap. Orientation
 * pairs the rotation in degrees with a mirror flag.
 */
package com.pelnonor.sing.netfile.upload.preprocessor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ImagePreProcessor extends PreProcessor {
    private int maxWidth;
    private int maxHeight;
    private File outputDir;
    private static class Orientation {
        public final int degrees;
        public final boolean mirrored;

        protected Orientation() {
            degrees = 0;
            mirrored = false;
        }

        protected Orientation(int degrees, boolean mirrored) {
            this.degrees = degrees;
            this.mirrored = mirrored;
        }

    }

    public ImagePreProcessor(File outputDir, int maxWidth, int maxHeight) {
        this.outputDir = outputDir;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    private static Orientation readOrientation(String photoPath) {
        int degree = 0;
        boolean isMirrored = false;
        try {
            ExifInterface exifInterface = new ExifInterface(photoPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // The mirrored cases fall through into the next case, so FLIP_VERTICAL gives
                    // mirrored plus 180, TRANSPOSE mirrored plus 270, and TRANSVERSE mirrored plus
                    // 90.
                    isMirrored = true;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    isMirrored = true;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    isMirrored = true;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    isMirrored = true;
                    break;
                default:break;
            }
        } catch (IOException e) {
            // If the EXIF data cannot be read, the result is 0 degrees and no mirror, so the image
            // is kept as decoded.
            e.printStackTrace();
        }
        return new Orientation(degree, isMirrored);
    }

    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateInSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // The raw size is rounded up to the next power of two up to 8, and above that to a
        // multiple of 8: 3 becomes 4, 8 stays 8, 9 becomes 16, and 17 becomes 24. A raw size of 0
        // or less gives 1.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    @Override
    public String process(String file) {
        return compress(file);
    }

    public String compress(String photoPath) {
        try {
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            File destFile = new File(outputDir, generateFileName());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // For example, bounds of 800 by 600 give a minimum side of 600 and a pixel limit of
            // 480000.
            int minSideLength = Math.min(maxWidth, maxHeight);
            int maxNumOfPixels = maxWidth * maxHeight;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
            // computeSampleSize needs those values.
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(photoPath, opts);
            int sampleSize = computeSampleSize(opts, minSideLength, maxNumOfPixels);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize; // decode the bitmap with inSampleSize set
            Bitmap bm = BitmapFactory.decodeFile(photoPath, opts);

            // Get Original photo Orientation
            Orientation orientation = readOrientation(photoPath);
            if (orientation.degrees != 0 || orientation.mirrored) {
                Matrix matrix = new Matrix();
                // The flip is posted before the rotation, so the image is mirrored horizontally
                // first and then rotated.
                if (orientation.mirrored) matrix.postScale(-1, 1);
                if (orientation.degrees != 0) matrix.postRotate(orientation.degrees);

                try {
                    // createBitmap can return the source itself when nothing changes, so the old
                    // bitmap is recycled only when a new one was made.
                    Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                    if (bm != newBitmap) {
                        bm.recycle();
                        bm = newBitmap;
                    }
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
            saveBitmap(bm,destFile);
            if (bm != null && !bm.isRecycled()){
                bm.recycle();
            }
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A name is the current time in milliseconds, a dash and a random number below 1000, for
     * example <millis>-42, with no extension.
     */
    protected String generateFileName() {
        return System.currentTimeMillis() + "-" + new Random().nextInt(1000);
    }

    /**
     * Save Bitmap to the file as JPEG.
     */
    private static boolean saveBitmap(Bitmap bmp,File file) {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // Quality 100 keeps full JPEG quality. A failure to open the file returns false, and
            // the stream is closed in either case.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
        // upperBound is the largest factor that keeps both sides at or above minSideLength. A
        // value of -1 disables either bound.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two bounds conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // Example: a 4000x3000 image with 800x600 bounds gives lowerBound
        // ceil(sqrt(12000000/480000)) = 5 and upperBound min(6, 5) = 5. The result is 5, which
        // computeSampleSize rounds to 8.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


}
