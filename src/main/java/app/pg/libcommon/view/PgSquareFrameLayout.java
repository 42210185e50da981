package app.pg.libcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PgSquareFrameLayout extends FrameLayout {

    public PgSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The side is the smaller size, so 300x500 gives 300x300; an unspecified height, as in a
        // vertical scroll, gives the width. Both are forced EXACTLY, so the view stays square.
        int mySize = (heightSize<widthSize && MeasureSpec.UNSPECIFIED != heightMode)?heightSize:widthSize;

        super.onMeasure(MeasureSpec.makeMeasureSpec(mySize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mySize, MeasureSpec.EXACTLY));
    }
}
