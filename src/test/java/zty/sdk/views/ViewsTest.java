/*
 * Measures AspectRatioImageView and AutoLinearLayout directly with hand-made MeasureSpecs, outside
 * any activity, and checks their sizes and the positions of the children. The image view's ratio
 * and horizontalScreen settings are passed as XML attributes built by Robolectric. The layout
 * tests fill a 300-pixel-wide AutoLinearLayout with five fixed-size children and check how it
 * breaks them into rows.
 */
package zty.sdk.views;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

import zty.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private View measured(View v, int width, int widthMode, int height, int heightMode) {
        v.measure(makeMeasureSpec(width, widthMode), makeMeasureSpec(height, heightMode));
        return v;
    }

    private void assertSize(int width, int height, View v) {
        // Compares both sizes as one "WxH" string, so a failure shows width and height together.
        assertEquals(width + "x" + height, v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
    }

    private AspectRatioImageView image(String ratio, boolean horizontal) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        // A null ratio leaves the attribute out entirely, which is the case where the view
        // measures like a plain ImageView.
        if (ratio != null) attrs.addAttribute(R.attr.aspectRatio, ratio);
        if (horizontal) attrs.addAttribute(R.attr.horizontalScreen, "true");
        return new AspectRatioImageView(ctx, attrs.build());
    }

    private AutoLinearLayout rows(int height, int heightMode) {
        AutoLinearLayout layout = new AutoLinearLayout(ctx, null);
        // Five children of 120x50 in a width of 300 give two per row (240 fits, 360 does not), so
        // the rows hold 2, 2 and 1 children.
        for (int i = 0; i < 5; i++) layout.addView(new View(ctx), new LinearLayout.LayoutParams(120, 50));
        measured(layout, 300, EXACTLY, height, heightMode);
        layout.layout(0, 0, 300, layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void aspectRatioSetsHeightFromWidth() {
        AspectRatioImageView image = image("1.5", false);
        // A width of 300 divided by a ratio of 1.5 gives a height of 200; the 999 AT_MOST height
        // is only an upper bound.
        assertSize(300, 200, measured(image, 300, EXACTLY, 999, AT_MOST));
        image.layout(0, 0, 300, 200);
        image.setAspectRatio(3);
        // Changing the ratio after layout must request a new layout.
        assertTrue(image.isLayoutRequested());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeHorizontalScreenTakesHeightAndNoRatioMeasuresAsImageView() {
        // With horizontalScreen set in landscape, the exact height drives the size: 200 × 1.5 =
        // 300 wide. Without the flag, the width drives it as in portrait. With no ratio, the exact
        // 300x100 spec is kept as given.
        assertSize(300, 200, measured(image("1.5", true), 999, AT_MOST, 200, EXACTLY));
        assertSize(300, 200, measured(image("1.5", false), 300, EXACTLY, 999, AT_MOST));
        assertSize(300, 100, measured(image(null, true), 300, EXACTLY, 100, EXACTLY));
    }

    @Test
    public void autoLinearLayoutWrapsChildrenIntoRows() {
        AutoLinearLayout layout = rows(1000, AT_MOST);
        // Three rows of height 50 make 150, below the 1000 upper bound. Child 3 is second in the
        // second row, so it sits at left 120 and top 50.
        assertEquals(150, layout.getMeasuredHeight());
        assertEquals(120, layout.getChildAt(3).getLeft());
        assertEquals(50, layout.getChildAt(3).getTop());
        assertEquals(100, layout.getChildAt(4).getTop());
    }

    @Test
    public void exactHeightLaysRowsBelowEachOther() {
        AutoLinearLayout layout = rows(400, EXACTLY);
        // An exact height of 400 is kept as the measured height, while the rows still start at
        // tops 0, 50 and 100.
        assertEquals(400, layout.getMeasuredHeight());
        assertEquals(50, layout.getChildAt(2).getTop());
        assertEquals(100, layout.getChildAt(4).getTop());
    }
}
