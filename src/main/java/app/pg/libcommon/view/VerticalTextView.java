/*
 * Draws one line of text turned a quarter turn clockwise and sizes the view to fit it. onMeasure
 * and onDraw both fill the shared textBounds rect from the paint; measuring swaps its width and
 * height, and drawing rotates the canvas and offsets the text by its edges. setText triggers both
 * again for new text.
 */
package app.pg.libcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
    public final Rect textBounds = new Rect();

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.save();
        // draw the text turned by a quarter turn
        canvas.rotate(90);
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        String text = super.getText().toString();
        int length = text.length();
        Rect rect = this.textBounds;
        paint.getTextBounds(text, 0, length, rect);
        int textBottom = rect.bottom;
        // After the rotation, canvas point (x, y) lands at view (-y, x), so offsetting by -left
        // and -bottom places the glyph box from 0 to its width down the view.
        canvas.drawText(text, -rect.left, -textBottom, paint);
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        String text = super.getText().toString();
        Paint paint = this.getPaint();
        int length = text.length();
        Rect rect = this.textBounds;
        paint.getTextBounds(text, 0, length, rect);
        int textWidth = rect.width();
        int textHeight = rect.height();
        // the text is rotated, so the view's width follows the text height and vice versa
        int width = widthMode != View.MeasureSpec.EXACTLY ? (widthMode == View.MeasureSpec.AT_MOST ? Math.min(textHeight, widthSize) : textHeight) : widthSize;
        // With AT_MOST, a height limit of 100 and text 150 wide, the height is 100; with
        // UNSPECIFIED it is 150.
        int height = heightMode != View.MeasureSpec.EXACTLY ? (heightMode == View.MeasureSpec.AT_MOST ? Math.min(textWidth, heightSize) : textWidth) : heightSize;
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(text);
        // New text changes its bounds, so the view must be measured again as well as redrawn.
        requestLayout();
        invalidate();
    }
}
