package app.pg.libcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws its text vertically, rotated 90 degrees clockwise.
 */
public class PgVerticalTextView extends AppCompatTextView {
    public final Rect textBounds = new Rect();

    public PgVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  The rotation reference point is origin of Canvas, which is the left top corner.
     *  That is why the text is drawn offset by its bounds, to keep it inside the view.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        canvas.save();
        // Positive degrees rotate clockwise about the top-left corner. From here on, text x runs
        // down the view and text y runs leftward.
        canvas.rotate(90.0f);

        Paint textPaint = getPaint();
        // Color and size are re-read from the current state on each draw.
        textPaint.setColor(this.getCurrentTextColor());
        textPaint.setTextSize(this.getTextSize());

        String text = super.getText().toString();
        int length = text.length();
        textPaint.getTextBounds(text, 0, length, textBounds );

        int y = textBounds.bottom;
        // Offsets by the bounds so the glyphs land in [0, width] down and [0, height] across. For
        // example, bounds of 120x30 fill a 30x120 area from the origin.
        canvas.drawText(text, -textBounds.left, -y, textPaint);
        // Undoes the rotation so it does not leak into later drawing.
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        String text = super.getText().toString();
        Paint textPaint = this.getPaint();
        int length = text.length();
        textPaint.getTextBounds(text, 0, length, textBounds );

        // Text width becomes view height and text height becomes view width. A 120x30 text wants
        // 30 wide and 120 tall.
        int requiredWidth = textBounds.width();
        int requiredHeight = textBounds.height();

        // Swap all measurements that use width and height because
        // text will be drawn vertically

        if (widthMode != MeasureSpec.EXACTLY) {
            // AT_MOST caps at the text size, UNSPECIFIED takes it as is, and EXACTLY keeps the
            // parent's size.
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(requiredHeight, widthSize);
            } else {
                widthSize = requiredHeight;
            }
        }
        // Measure Height
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(requiredWidth, heightSize);
            } else {
                heightSize = requiredWidth;
            }
        }
        // Swapped values
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    public void setText(String _text) {
        super.setText(_text);
        // The measured size depends on the text, so a new text needs a new layout and redraw.
        requestLayout();
        invalidate();
    }

}
