/*
 * setViewPager builds one TextView per adapter page inside an inner LinearLayout (TabStrip) and
 * registers a page listener on the pager. During a swipe the listener passes the page and fraction
 * to TabStrip.moveTo, which marks the selected tab and redraws the underline, and to scrollToTab,
 * which keeps the current tab centred in the scroll view. Underline colours come from an optional
 * TabColorizer, otherwise dark grey.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

// A row of tabs over a ViewPager: one tab per page titled by the adapter's getPageTitle, a tap
// selects that page, and a line under the tabs follows the pager.
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Receives the page the underline starts from (mPosition), so during a swipe the underline
     * keeps the left page's colour.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    /**
     * Read only while setViewPager builds the tabs, so it must be set before that call to take
     * effect.
     */
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower than the
        // screen, which the weighted even layout needs.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    // Replaces any colorizer set before: the indicator takes these colours in turn
    public void setSelectedIndicatorColors(final int... colors) {
        setCustomTabColorizer(new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The colours are used in turn: with two colours, page 3 gets colors[1]. colors
                // must hold at least one value, since a modulo by zero length throws
                // ArithmeticException.
                return colors[position % colors.length];
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so another call rebuilds the row.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // A null pager leaves the row empty.
        if (viewPager == null) {
            return;
        }
        // onPageScrolled fires repeatedly during a drag with the left page and an offset from 0 to
        // 1, so the underline and the scroll follow the finger. onPageSelected snaps both onto a
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.moveTo(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mTabStrip.moveTo(position, 0f);
                scrollToTab(position, 0f);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        // Selected tabs are drawn black and the rest grey. The empty state set comes last because
        // the first matching entry wins, and moveTo sets the selected state.
        ColorStateList textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.BLACK, Color.GRAY});
        // A null adapter gives no tabs. The tabs reflect the adapter as it is at this call and are
        // not rebuilt when its data changes later.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(textColors);
            tab.setAllCaps(true);
            tab.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page comes from the tab's index in the strip, which equals its page
                    // number because tabs are added in page order.
                    mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
                }
            });
            // In even mode every tab has zero width and equal weight, so they split the width.
            // Otherwise each tab takes its text width and the row can scroll.
            if (mDistributeEvenly) {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Puts the selection and the underline on the pager's current page without waiting for a
        // scroll event.
        mTabStrip.moveTo(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, moved on by the swipe fraction of its width. Example: tab left 300,
            // width 100, offset 0.5 and view width 400 give 300 + 50 - 150 = 200.
            // HorizontalScrollView clamps values outside the content.
            scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * Holds the tab views and paints the underline. mPosition and mOffset are the page and swipe
     * fraction last passed to moveTo.
     */
    private static class TabStrip extends LinearLayout {
        TabColorizer mColorizer;
        private int mPosition;
        private float mOffset;
        private final Paint mPaint = new Paint();
        private final int mThickness;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns it on so the underline gets
            // painted.
            setWillNotDraw(false);
            // Underline thickness: 3dp in pixels.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            // The next tab becomes selected once the swipe passes halfway: position 1 with offset
            // 0.6 selects tab 2.
            int selected = offset < 0.5f ? position : position + 1;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == selected);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Interpolates between the edges of this tab and the next, so the underline slides
                // and resizes between tabs of different widths.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mPosition) : Color.DKGRAY);
            // Drawn along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
