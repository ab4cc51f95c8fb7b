package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link ViewPager} whose smooth scrolling always uses a fixed velocity value, regardless of the
 * velocity requested by the {@link ViewPager} itself.
 *
 * @see ViewPager
 */
public class SmoothScrollViewPager extends ViewPager
{
    public SmoothScrollViewPager(Context context)
    {
        super(context);
    }

    public SmoothScrollViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * ViewPager calls this package-private hook, which is why this class lives in ViewPager's
     * package. Every caller's velocity becomes 2.
     */
    @Override void smoothScrollTo(int x, int y, int velocity)
    {
        //the requested velocity is ignored and replaced by a fixed value
        super.smoothScrollTo(x, y, 2);
    }
}
