/*
 * Draws a filled circle with a line of centred text inside it, shrinking the text until it fits,
 * and fades both while pressed unless checked. Colours and text come from the constructor or the
 * setters. The pressed and checked flags only affect what the next draw call paints. Drawing uses
 * a cached copy of the bounds, taken only when the bounds are square.
 */
package fr.rendatec.strasbourg.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleTextDrawable extends Drawable {

    private Paint circlePaint = null;
    private Paint textPaint = null;
    private String text = null;
    private RectF bounds = null;
    private final Rect textBounds = new Rect();
    private boolean pressed = false;
    private boolean checked = false;

    public CircleTextDrawable() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CircleTextDrawable(String text, int circleColor, int textColor) {
        this();
        setText(text);
        setCircleColor(circleColor);
        setTextColor(textColor);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCircleColor(int circleColor) {
        this.circlePaint.setColor(circleColor);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTextColor(int textColor) {
        this.textPaint.setColor(textColor);
    }

    public void toggle() {
        checked = !checked;
    }

    @Override
    public void draw(Canvas canvas) {
        // Alpha is set again on every draw, so releasing the press or checking the item brings
        // back full opacity on the next draw; only a pressed, unchecked state fades the circle and
        // the text.
        circlePaint.setAlpha((pressed && !checked) ? 0x32 : 0xFF);
        textPaint.setAlpha((pressed && !checked) ? 0x3C : 0xFF);

        if(text != null) {
            // getIntrinsicHeight returns the current bounds height, so the cache is refreshed
            // whenever the height has changed since it was taken; with non-square bounds the old
            // cache is kept, or, if there is none yet, nothing is drawn.
            if((bounds == null) || (bounds.height() != getIntrinsicHeight())) {
                final Rect r = getBounds();
                // only square bounds replace the cached ones
                if(r.height() == r.width()) {
                    bounds = new RectF(copyBounds());
                }
            }
            if(bounds != null) {
                // The radius is half the smaller side; for the square cache both sides are equal.
                float radius = (bounds.width() > bounds.height()) ? bounds.height() / 2f : bounds.width() / 2f;
                canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius, circlePaint);
                textPaint.setTextSize(bounds.width() * 0.7f);
                // The loop runs at least once, measures at the current size and then shrinks the
                // size by 10%, so the final size is one step below the last size measured. For
                // example, with a 100 px square the size starts at 70; if the measured width at 70
                // is 60, which is within 70, the loop stops with the size at 63.
                do {
                    textPaint.getTextBounds(text, 0, text.length(), textBounds);
                    textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
                } while(textBounds.width() > (bounds.width() * 0.7f));
                // Ascent is negative, so subtracting half of descent plus ascent lowers the
                // baseline until the glyphs sit centred on centerY.
                float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(text, bounds.centerX(), y, textPaint);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    /**
     * Both are ignored: the alpha set here would be overwritten anyway, because draw sets its own
     * alpha on both paints.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Translucent because the corners outside the circle are left unpainted and the pressed state
     * is partly transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
