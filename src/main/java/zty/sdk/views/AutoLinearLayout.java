/*
 * Places children left to right and wraps them onto a new row whenever the running total of child
 * widths plus horizontal margins passes the layout's width. onMeasure counts the rows and stores a
 * single row height in singleLineHeight, taken from the first visible child. onLayout repeats the
 * same wrapping walk and steps each row down by that stored height, so it depends on a measure
 * pass having run first. Gone children are skipped in every walk.
 */
package zty.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AutoLinearLayout extends LinearLayout {
    /**
     * Set by every measure pass and read by onLayout for row offsets.
     */
    int singleLineHeight;
    public AutoLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // This base pass measures every child, which the exact-height path relies on, because that
        // path skips the row loop and its measureChild calls.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        int layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        int layoutHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        if(getChildCount() == 0){//没有子控件时按 LinearLayout 默认方式测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only AT_MOST and UNSPECIFIED heights are computed from rows; with EXACTLY the spec
        // height is kept as given.
        boolean wrapHeight = layoutHeightMode == MeasureSpec.AT_MOST || layoutHeightMode == MeasureSpec.UNSPECIFIED;
        int rows = 1;            //  所需行数
        if (wrapHeight){
            layoutHeight = layoutHeight / 2;
            int index;
            int tempLineWidth  = 0;  // 子控件的总宽度
            for( index = 0 ; index < getChildCount()  ; index ++){
                View childAt = getChildAt(index);
                //当控件为gone的时候不参与。
                if(childAt.getVisibility() == GONE){
                    continue;
                }
                //设置每一个子控件的大小
                LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
                /**
                 * childAt.getMeasuredWidth() 默认当做不换行了，同样当其累加宽度大于 当前父容器的宽度的时候，计数器+1，
                 * 那么累加的量，等于当前控件的宽度。
                 */
                tempLineWidth += childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                // For a width of 300 and three 120px children with no margins, the running sum
                // goes 120, 240, 360, so the third child opens row 2 and the sum restarts at 120.
                if(tempLineWidth > layoutWidth){
                    rows +=1;
                    tempLineWidth = childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                }
            }
        }
            // Row height is the first visible child's measured height plus the top and bottom
            // margins from child 0's params; the heights of later children are not considered.
            LinearLayout.LayoutParams layoutParams = (LayoutParams) getChildAt(0).getLayoutParams();
            for ( int j = 0 ; j < getChildCount() ; j++){
                if(getChildAt(j).getVisibility() == GONE){
                    continue;
                }
                singleLineHeight = getChildAt(j).getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                //总高度等于首个可见子控件的行高乘以行数。
                if (wrapHeight) layoutHeight = singleLineHeight * rows ;
                break;
            }
        //根据测量情况设置父容器
        setMeasuredDimension(layoutWidth,layoutHeight);
    }

    // 调整子布局的位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        if(getChildCount() == 0){
            super.onLayout(changed, l, t, r, b);
            return;
        }
        List<Integer> lineList = new ArrayList<>();//记录的是，每一行首个控件的索引
        int i;       //记录控件的索引index
        //第一行的首个控件放进集合lineList中，因为其他的不确定，所以循环都放。
        for(i = 0 ; i < getChildCount(); i ++){
            if(getChildAt(i).getVisibility() == GONE){
                continue;
            }
            lineList.add(i);
            break;
        }
        int tempLineWidth  = 0;
        int j ;
        // This walk uses the same wrapping rule as the measure pass, comparing against the
        // measured width, which onMeasure set to the spec width, so the rows match the count used
        // for the height.
        for(i = 0 ; i < getChildCount() ; i ++) {
            View childAt = getChildAt(i);
            //当控件为gone的时候不参与。
            if (childAt.getVisibility() == View.GONE) { continue; }
            LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
            //当累加宽度大于中容器的宽度的时候，设置为换行,并且累加宽度重置为当前控件的宽度。
            tempLineWidth = tempLineWidth + childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            if (tempLineWidth > this.getMeasuredWidth()) {
                //当换行的时候，将控件的，新的一行第一个控件index,放置到集合中
                lineList.add(i);
                tempLineWidth = childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            // curIndex is the zero-based row of this child, and oldIndex is the index of that
            // row's first child.
            int curIndex = lineList.size() - 1 ;
            int oldIndex = lineList.get(curIndex);
            int curWidth  = 0;
            //加上横向控件的宽度，得到需要摆放的左边距
            for( j = oldIndex ; j < i ; j ++){
                if(getChildAt(j).getVisibility() == View.GONE){
                    continue;
                }
                curWidth += getChildAt(j).getMeasuredWidth()
                        + ((LayoutParams)getChildAt(j).getLayoutParams()).leftMargin
                        + ((LayoutParams)getChildAt(j).getLayoutParams()).rightMargin;
            }
            int left  = curWidth + layoutParams.leftMargin;
            // Coordinates are relative to this view, so l and t are not used; each row starts one
            // singleLineHeight below the previous one.
            int top  = curIndex * singleLineHeight + layoutParams.topMargin ;
            int right = left + childAt.getMeasuredWidth();
            int bottom = top + childAt.getMeasuredHeight() ;
            childAt.layout(left,top,right,bottom);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
