/*
 * A TextView that draws its text turned 90 degrees clockwise. onMeasure measures the text bounds
 * and passes the width and height specs swapped to the base class. onDraw rotates the canvas and
 * places the text using those bounds, and setText makes both run again.
 */
package app.pg.stagemetronome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Purpose: Implementation of a vertical TextView
public class VerticalTextView extends AppCompatTextView
{
    /**
     * Shared by onMeasure and onDraw to hold the measured text rectangle without allocating one on
     * each call.
     */
    private final Rect textBounds = new Rect();

    private String getPlainText() { return super.getText().toString(); }

    public VerticalTextView(Context context, AttributeSet attributeSet) { super(context, attributeSet); }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        canvas.rotate(90);

        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        String plainText = getPlainText();
        textPaint.getTextBounds(plainText, 0, plainText.length(), textBounds);
        // Offsetting by -left and -bottom puts the glyph box's bottom-left corner at the rotated
        // origin, which after the turn keeps the whole text inside the view, starting at its
        // top-left corner.
        canvas.drawText(plainText,-textBounds.left,-textBounds.bottom,textPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightModeMeasureSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSizeMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        int widthModeMeasureSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        String plainText = getPlainText();
        super.getPaint().getTextBounds(plainText, 0, plainText.length(), textBounds);
        int minWidth = textBounds.width();
        int minHeight = textBounds.height();
        // The text's width becomes the view's height and its height becomes the view's width: the
        // height spec replaces the text width when EXACTLY or caps it when AT_MOST, and the width
        // spec does the same for the text height.
        if (heightModeMeasureSpec == MeasureSpec.EXACTLY)
            minWidth = heightSizeMeasureSpec;
        else if (heightModeMeasureSpec == MeasureSpec.AT_MOST)
            minWidth = Math.min(minWidth, heightSizeMeasureSpec);
        if (widthModeMeasureSpec == MeasureSpec.EXACTLY)
            minHeight = widthSizeMeasureSpec;
        else if (widthModeMeasureSpec == MeasureSpec.AT_MOST)
            minHeight = Math.min(minHeight, widthSizeMeasureSpec);
        // Swap height and width so that we can rotate by 90 degrees
        super.onMeasure(MeasureSpec.makeMeasureSpec(minHeight, widthModeMeasureSpec)
                , MeasureSpec.makeMeasureSpec(minWidth, heightModeMeasureSpec));
    }

    public void setText(String newText)
    {
        super.setText(newText);
        // requestLayout makes onMeasure run again for the new text's size, and invalidate redraws
        // it.
        requestLayout();
        invalidate();
    }
}
