/*
 * Sizes an image view so one side comes from the measure spec and the other is derived from a
 * width-to-height ratio. The constructor reads the ratio and a horizontal-screen flag from styled
 * attributes, and setAspectRatio stores the ratio and requests a new layout. onMeasure applies the
 * ratio, or uses normal ImageView measuring while the ratio is zero.
 */
package zty.sdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import zty.sdk.R;
import zty.sdk.utils.ScreenUtils;

/**
 * 等比例 ImageView
 **/
public class AspectRatioImageView extends AppCompatImageView {
    private static final float DEFAULT_ASPECT_RATIO = 0.0F;       // 默认长宽比例

    private float     mAspectRatio;             // 长宽比例,长为固定值,宽为变量
    private boolean   mHorizontalScreen;        // 是否是横屏方式使用

    public AspectRatioImageView(Context context){
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        float aspectRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_aspectRatio, DEFAULT_ASPECT_RATIO);
        // The flag is set only when the attribute is present, so otherwise it keeps its false
        // default.
        if (typedArray.hasValue(R.styleable.AspectRatioImageView_horizontalScreen))
            mHorizontalScreen = typedArray.getBoolean(R.styleable.AspectRatioImageView_horizontalScreen, false);
        typedArray.recycle();
        setAspectRatio(aspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // A zero ratio means none was given, and this check also avoids dividing by zero below.
        if (mAspectRatio != DEFAULT_ASPECT_RATIO){
            int size, realWidth, realHeight;
            // Width follows height only when the screen is not reported vertical and the flag is
            // set; every other case fixes the width.
            if (!ScreenUtils.isVerticalScreen(getResources()) && mHorizontalScreen) {
                // 横屏
                size = View.MeasureSpec.getSize(heightMeasureSpec);
                realHeight = size;
                // E.g. a height of 200 with ratio 1.5 gives a width of 300.
                realWidth = (int)(realHeight * mAspectRatio);
            }else {
                // 默认竖屏
                size = View.MeasureSpec.getSize(widthMeasureSpec);
                realWidth = size;
                // E.g. a spec width of 300 with ratio 1.5 gives a height of 200.
                realHeight = (int)(realWidth / mAspectRatio);
            }
            setMeasuredDimension(realWidth, realHeight);
        }else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }
}
