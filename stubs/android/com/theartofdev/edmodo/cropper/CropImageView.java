// Stand-in for the Android-Image-Cropper CropImageView (com.theartofdev.edmodo:android-image-cropper,
// not served by any registry). It shows the image loaded from a Uri, keeps a crop rectangle (the
// whole image unless setCropRect chose another) and writes the cropped image as JPEG to a Uri,
// reporting to the listener on the main thread. There is no crop overlay to drag.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that crops. Crop coordinates are pixels of the upright image, that is after the EXIF
 * orientation of the source has been applied.
 */
public class CropImageView extends ImageView {

    /** Longest side of the bitmap decoded for display. */
    private static final int MAX_DISPLAY_SIZE = 2048;
    /** Longest side of the bitmap decoded for cropping; larger sources are sampled down. */
    private static final int MAX_CROP_SOURCE_SIZE = 4096;
    private static final int JPEG_QUALITY = 90;

    /** One thread, so a save always runs after the load requested before it. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CropImageView");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Uri mImageUri;
    /** Counts setImageUriAsync calls, so a load finishing after a newer one is dropped. */
    private int mLoadSequence;
    /** Size of the upright source image, 0 until it has been read. */
    private int mImageWidth;
    private int mImageHeight;
    /** Null means the whole image. */
    private Rect mCropRect;
    private OnSaveCroppedImageCompleteListener mOnSaveCroppedImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSaveCroppedImageCompleteListener(OnSaveCroppedImageCompleteListener listener) {
        mOnSaveCroppedImageCompleteListener = listener;
    }

    /**
     * Loads the image in the background and shows it. The crop rectangle goes back to the whole
     * image.
     */
    public void setImageUriAsync(final Uri uri) {
        mImageUri = uri;
        mCropRect = null;
        mImageWidth = 0;
        mImageHeight = 0;
        final int sequence = ++mLoadSequence;
        if (uri == null) {
            setImageBitmap(null);
            return;
        }
        final ContentResolver resolver = getContext().getContentResolver();
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            SourceImage source = null;
            try {
                source = SourceImage.read(resolver, uri);
                Bitmap decoded = source.decode(resolver, uri, MAX_DISPLAY_SIZE);
                bitmap = rotate(decoded, source.mRotation);
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            final SourceImage info = source;
            mMainHandler.post(() -> {
                if (sequence != mLoadSequence) {
                    return;
                }
                if (info != null) {
                    mImageWidth = info.getUprightWidth();
                    mImageHeight = info.getUprightHeight();
                }
                setImageBitmap(result);
            });
        });
    }

    /**
     * The rectangle that will be cropped, in upright image pixels; the whole image by default.
     * Empty while the image size is not known yet.
     */
    public Rect getCropRect() {
        if (mCropRect != null) {
            return new Rect(mCropRect);
        }
        return new Rect(0, 0, mImageWidth, mImageHeight);
    }

    /**
     * Sets the rectangle to crop, in upright image pixels. Null selects the whole image. The
     * rectangle is clipped to the image when saving.
     */
    public void setCropRect(Rect rect) {
        mCropRect = rect == null ? null : new Rect(rect);
    }

    /**
     * Crops the image set by setImageUriAsync and writes it as JPEG to saveUri, which may be the
     * source Uri itself. The listener is told on the main thread, with the exception on failure.
     */
    public void saveCroppedImageAsync(final Uri saveUri) {
        final Uri sourceUri = mImageUri;
        final Rect cropRect = mCropRect == null ? null : new Rect(mCropRect);
        final ContentResolver resolver = getContext().getContentResolver();
        EXECUTOR.execute(() -> {
            Exception error = null;
            try {
                if (sourceUri == null) {
                    throw new IllegalStateException("No image set to crop.");
                }
                if (saveUri == null) {
                    throw new IllegalArgumentException("No Uri to save the cropped image to.");
                }
                Bitmap cropped = crop(resolver, sourceUri, cropRect);
                try {
                    write(resolver, saveUri, cropped);
                } finally {
                    cropped.recycle();
                }
            } catch (Exception e) {
                error = e;
            } catch (OutOfMemoryError e) {
                error = new IOException("Not enough memory to crop the image.", e);
            }
            final Exception result = error;
            mMainHandler.post(() -> {
                if (mOnSaveCroppedImageCompleteListener != null) {
                    mOnSaveCroppedImageCompleteListener.onSaveCroppedImageComplete(
                            CropImageView.this, saveUri, result);
                }
            });
        });
    }

    private static Bitmap crop(ContentResolver resolver, Uri uri, Rect uprightRect) throws IOException {
        SourceImage source = SourceImage.read(resolver, uri);
        Rect crop = new Rect(0, 0, source.getUprightWidth(), source.getUprightHeight());
        if (uprightRect != null && !crop.intersect(uprightRect)) {
            throw new IllegalArgumentException("The crop rectangle lies outside the image.");
        }
        if (crop.isEmpty()) {
            throw new IllegalArgumentException("The crop rectangle is empty.");
        }
        Rect raw = source.toRawRect(crop);

        Bitmap decoded = source.decode(resolver, uri, MAX_CROP_SOURCE_SIZE);
        // The decoded bitmap may be sampled down, so the rectangle is scaled to its size.
        float scaleX = decoded.getWidth() / (float) source.mWidth;
        float scaleY = decoded.getHeight() / (float) source.mHeight;
        int left = clamp((int) Math.floor(raw.left * scaleX), 0, decoded.getWidth() - 1);
        int top = clamp((int) Math.floor(raw.top * scaleY), 0, decoded.getHeight() - 1);
        int right = clamp((int) Math.ceil(raw.right * scaleX), left + 1, decoded.getWidth());
        int bottom = clamp((int) Math.ceil(raw.bottom * scaleY), top + 1, decoded.getHeight());

        Matrix matrix = new Matrix();
        if (source.mRotation != 0) {
            matrix.postRotate(source.mRotation);
        }
        Bitmap cropped = Bitmap.createBitmap(decoded, left, top, right - left, bottom - top, matrix, true);
        if (cropped != decoded) {
            decoded.recycle();
        }
        return cropped;
    }

    private static void write(ContentResolver resolver, Uri uri, Bitmap bitmap) throws IOException {
        // A file Uri is written directly; any other goes through its content provider.
        OutputStream out = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null
                ? new FileOutputStream(uri.getPath())
                : resolver.openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot open " + uri + " for writing.");
        }
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Cannot encode the cropped image.");
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Size and EXIF rotation of a source image; mWidth and mHeight are the stored (unrotated)
     * pixel size.
     */
    private static final class SourceImage {
        final int mWidth;
        final int mHeight;
        /** Clockwise degrees that make the stored image upright: 0, 90, 180 or 270. */
        final int mRotation;

        private SourceImage(int width, int height, int rotation) {
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
        }

        static SourceImage read(ContentResolver resolver, Uri uri) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = open(resolver, uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Cannot decode the image at " + uri + ".");
            }
            return new SourceImage(options.outWidth, options.outHeight, readRotation(resolver, uri));
        }

        int getUprightWidth() {
            return mRotation % 180 == 0 ? mWidth : mHeight;
        }

        int getUprightHeight() {
            return mRotation % 180 == 0 ? mHeight : mWidth;
        }

        /**
         * Maps a rectangle of the upright image to the stored image.
         */
        Rect toRawRect(Rect r) {
            switch (mRotation) {
                case 90:
                    return new Rect(r.top, mHeight - r.right, r.bottom, mHeight - r.left);
                case 180:
                    return new Rect(mWidth - r.right, mHeight - r.bottom, mWidth - r.left, mHeight - r.top);
                case 270:
                    return new Rect(mWidth - r.bottom, r.left, mWidth - r.top, r.right);
                default:
                    return new Rect(r);
            }
        }

        /**
         * Decodes the stored image, sampled down by powers of two until its longest side is at
         * most maxSize.
         */
        Bitmap decode(ContentResolver resolver, Uri uri, int maxSize) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            while (Math.max(mWidth, mHeight) / sampleSize > maxSize) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            InputStream in = open(resolver, uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode the image at " + uri + ".");
            }
            return bitmap;
        }

        private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri + ".");
            }
            return in;
        }

        /**
         * Reads the EXIF orientation; images without one, or that cannot be read, count as
         * upright.
         */
        private static int readRotation(ContentResolver resolver, Uri uri) {
            try {
                ExifInterface exif;
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
                    exif = new ExifInterface(uri.getPath());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InputStream in = open(resolver, uri);
                    try {
                        exif = new ExifInterface(in);
                    } finally {
                        in.close();
                    }
                } else {
                    return 0;
                }
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException | RuntimeException e) {
                return 0;
            }
        }
    }

    public interface OnSaveCroppedImageCompleteListener {
        void onSaveCroppedImageComplete(CropImageView view, Uri uri, Exception error);
    }
}
