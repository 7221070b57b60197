package com.galrovan.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for sold-out deals: the image is drawn in grey and dimmed under a
 * translucent overlay. The sold-out badge itself is a separate view on top of the image.
 */
public class SoldOutTransformation implements Transformation {

    /**
     * The Picasso instance that loads the image; drawing the overlay needs nothing from it.
     */
    public SoldOutTransformation(Picasso picasso) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        ColorMatrix greyMatrix = new ColorMatrix();
        greyMatrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(greyMatrix));
        canvas.drawBitmap(source, 0, 0, paint);

        canvas.drawColor(Color.argb(96, 0, 0, 0));

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "soldOut";
    }
}
