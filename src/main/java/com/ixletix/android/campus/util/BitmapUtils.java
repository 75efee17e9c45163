package com.ixletix.android.campus.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class BitmapUtils {

    public static Bitmap rotateImage(Bitmap b, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap bmRotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        return bmRotated;
    }

    
    public static Bitmap rotatePictureIfNeeded(Context ctx, String imagePath, Bitmap b) {
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap rotatedBitmap = null;

            try {
                // A starting value of 0 matches no check below. EXIF codes 6, 3 and 8 never equal
                // 90, 180 or 270, so one set of checks covers both sources.
                int orientation = 0;
                
                if (imagePath.startsWith("content://")) {
                    Uri imageUri = Uri.parse(imagePath);
                    orientation = getPhotoOrientation(ctx, imageUri);
                } else {
                    ExifInterface ei = new ExifInterface(imagePath);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

                }

                // content URIs report degrees, files report EXIF orientation codes
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == 90) {
                    rotatedBitmap = rotateImage(b, 90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == 180) {
                    rotatedBitmap = rotateImage(b, 180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == 270) {
                    rotatedBitmap = rotateImage(b, 270);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null means no turn applied or a step threw, so b comes back unchanged.
            return rotatedBitmap == null ? b : rotatedBitmap;
        }

        return b;
    }

    public static int getPhotoOrientation(Context c, Uri photoUri) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = c.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            // Only a single matching row is used; zero or several rows give -1, which means no
            // rotation. An exception leaves 0.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
                cursor.close();
            } else {
                result = -1;
            }
        } catch (Exception e) {

        } finally {
            // Closes the cursor when the count was not one or getInt threw before the close above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
