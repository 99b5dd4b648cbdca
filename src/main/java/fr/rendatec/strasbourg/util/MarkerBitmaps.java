/*
 * Builds map marker bitmaps. The base marker drawable is tinted with a background colour, an
 * overlay drawable is drawn over it untinted, and optional text is shrunk to fit and centred. The
 * default and alternate markers use fixed overlays in magenta, and the labelled marker uses the
 * circle overlay.
 */
package fr.rendatec.strasbourg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import fr.rendatec.strasbourg.R;

/**
 * Générateur de marqueurs.
 */
public final class MarkerBitmaps {

    /**
     * Any status other than the two named below counts as available.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 2 : mise à jour requise, 1 : services absents
        return status != 2 && status != 1;
    }

    public static Bitmap createLabeledMarker(Context context, String text, int textColor, int backgroundColor) {
        return createMarkerBitmap(context, text, textColor, backgroundColor, R.drawable.ic_map_marker_overlay_circle);
    }

    public static Bitmap createMarkerBitmap(Context context, String text, int textColor,
                                            int backgroundColor, int foregroundId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_marker);
        Bitmap overlay = BitmapFactory.decodeResource(context.getResources(), foregroundId);

        // A background of -1, which is also the int value of opaque white, is replaced by the
        // magenta colour resource.
        if (backgroundColor == -1) {
            backgroundColor = ContextCompat.getColor(context, R.color.magenta);
        }

        // A ColorMatrix is 4 rows of 5. Entries 0, 6 and 12 scale red, green and blue by the
        // background's channels, and entry 18 keeps alpha. For example, background (255, 128, 0)
        // turns a white pixel into (255, 128, 0) and leaves its alpha unchanged.
        float[] colorTransform = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
        colorTransform[0] = Color.red(backgroundColor) / 255.0f;
        colorTransform[6] = Color.green(backgroundColor) / 255.0f;
        colorTransform[12] = Color.blue(backgroundColor) / 255.0f;

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(colorTransform);

        ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColorFilter(filter);

        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        canvas.drawBitmap(overlay, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));

        // Text is drawn only when present and given a non-zero colour; colour 0 is fully
        // transparent.
        if (text != null && textColor != 0) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setColor(textColor);
            paint.setTextSize(40f);

            canvas = new Canvas(mutableBitmap);

            Rect bounds = new Rect(0, 0, mutableBitmap.getWidth(), bitmap.getHeight());

            Rect textBounds = new Rect();

            // Caps the text width at 63% of the marker width. On a 100 px marker the size starts
            // at 63, and each pass measures the text and then lowers the size by 0.5, until the
            // measured width is at most 63 px.
            float proposedSize = bounds.width() * 0.63f;
            paint.setTextSize(proposedSize);

            do {
                paint.getTextBounds(text, 0, text.length(), textBounds);
                paint.setTextSize(paint.getTextSize() - 0.5f);
            } while (textBounds.width() > bounds.width() * 0.63f);

            // Centred horizontally by the measured width, and shifted below the vertical centre by
            // a fifth of the text height.
            canvas.drawText(text, bounds.exactCenterX() - (paint.measureText(text) / 2f), bounds.exactCenterY() + (textBounds.height() / 5.0f), paint);
        }

        return mutableBitmap;
    }

    public static Bitmap createDefaultMarker(Context context) {
        return createMarkerBitmap(context, null, 0, ContextCompat.getColor(context, R.color.magenta), R.drawable.ic_map_marker_overlay_bus);
    }

    public static Bitmap createAlternateMarker(Context context) {
        return createMarkerBitmap(context, null, 0, ContextCompat.getColor(context, R.color.magenta), R.drawable.ic_map_marker_overlay_bicycle);
    }

}
