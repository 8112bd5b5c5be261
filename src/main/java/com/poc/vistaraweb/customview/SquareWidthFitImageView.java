/*
 * An ImageView whose height is set to its measured width, so it draws as a square as wide as its
 * parent allows.
 */
package com.poc.vistaraweb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareWidthFitImageView extends ImageView{

    public SquareWidthFitImageView(Context context) {
        super(context);
    }
    public SquareWidthFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthFitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * super.onMeasure runs first so getMeasuredWidth holds the fitted width. The height spec is
     * then ignored; for example, a 320px width gives 320x320.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
