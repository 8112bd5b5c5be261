/*
 * A RelativeLayout whose height is forced to equal its measured width, giving a square container.
 */
package com.poc.vistaraweb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareWidthFitRelativeLayout extends RelativeLayout {

    public SquareWidthFitRelativeLayout(Context context) {
        super(context);
    }

    public SquareWidthFitRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthFitRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are sized in super's pass against the original height spec and keep those sizes.
     * Only the layout's own height is replaced, so a 480px width gives a height of 480.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
    }
}
