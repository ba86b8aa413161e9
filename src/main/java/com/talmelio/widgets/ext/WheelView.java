/*
 * A vertical picker: the adapter's items are drawn stacked around a centre band, and touch, fling
 * and programmatic moves all go through one offset-and-index model. onTouchEvent drags the wheel
 * directly through scrollBy. Flings and animated moves run a Scroller whose progress computeScroll
 * feeds into the same scrollBy. When motion ends, justify snaps the nearest item into the band,
 * and finishScroll reports the end only if userScroll was set by a drag. currentItem, offset,
 * targetItem and the animating, flinging and userScroll flags are shared by all these paths, so
 * each entry point resets them before starting.
 */
package com.talmelio.widgets.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.talmelio.widgets.ext.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current item in the centre band. The user
 * drags or flings it; when it has come to rest on an item after such a scroll, the scrolling
 * listeners are told. Moves made through setCurrentItem are not reported.
 */
public class WheelView extends View {
    /**
     * Measured height is this many item heights plus padding; onDraw may still draw more items if
     * the view is taller.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    private static final int JUSTIFY_DURATION = 200;

    /**
     * Iterated over a copy when notifying, so a listener added from inside a callback does not
     * disturb the loop.
     */
    private final List<WheelChangeListener> scrollingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ArrayWheelAdapter<?> adapter;
    private Drawable centerDrawable;
    private boolean cyclic;
    /**
     * One reusable item view per drawing slot, passed back to the adapter as its convertView;
     * resized when the slot count changes.
     */
    private View[] itemViews = new View[0];
    /**
     * Zero means not yet measured; getItemHeight fills it lazily and setViewAdapter clears it.
     */
    private int itemHeight;

    private int currentItem;
    /**
     * Pixels the items are moved down from the place where currentItem is centred; kept within
     * one item height.
     */
    private int offset;
    /**
     * The item an animated setCurrentItem is moving to, or -1.
     */
    private int targetItem = -1;
    /**
     * Last Scroller y already applied; the scroller always starts at 0, so computeScroll passes on
     * only the delta since this value.
     */
    private int lastScrollY;
    /**
     * lastTouchY advances only by the whole pixels applied, so a fractional remainder carries into
     * the next move.
     */
    private float downY, lastTouchY;
    private boolean dragging, animating, flinging;
    /**
     * A scroll by the user is under way, to be reported when the wheel comes to rest.
     */
    private boolean userScroll;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Stops any scroll first; the current item is kept when the new adapter has it.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        stopScrolling();
        this.adapter = adapter;
        // Forces the new adapter's first item to be measured again; its height may differ from the
        // old one.
        itemHeight = 0;
        itemViews = new View[0];
        // Clamps into the new range; with no items the min gives -1, and max then makes it 0.
        currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Drawn behind the current item.
     */
    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    /**
     * Colour of the lines above and below the current item.
     */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * A listener already added is not added again.
     */
    public void addScrollingListener(WheelChangeListener listener) {
        if (!scrollingListeners.contains(listener)) {
            scrollingListeners.add(listener);
        }
    }

    /**
     * During an animated setCurrentItem this is already the item being moved to.
     */
    public int getCurrentItem() {
        // Callers see the final item at once, though currentItem still changes step by step as the
        // animation passes each item.
        return targetItem >= 0 ? targetItem : currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is clamped otherwise.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // The double modulo keeps negatives in range: with count 10, index -3 gives (-3 + 10) % 10
        // = 7.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        scroller.forceFinished(true);
        flinging = false;
        // Counted in whole items from the item now centred; a non-zero offset is added to the
        // scroll below.
        int distance = index - currentItem;
        if (cyclic) {
            // the shorter way round
            if (distance > count / 2) {
                // For example, with count 10 a move from 1 to 9 gives 8, which becomes -2, so the
                // wheel goes back two instead of forward eight.
                distance -= count;
            } else if (distance < -count / 2) {
                distance += count;
            }
        }
        // Animation needs a known item height, and is skipped when the wheel already sits exactly
        // on the target.
        if (animated && getItemHeight() > 0 && (distance != 0 || offset != 0)) {
            targetItem = index;
            // Negative distances move items up, so going forward 2 with height 40 and offset 10
            // scrolls -90 px: offset 10 → -80 → two items on, offset 0.
            startScroll(-distance * itemHeight - offset, SCROLL_DURATION);
        } else {
            animating = false;
            targetItem = -1;
            currentItem = index;
            offset = 0;
            invalidate();
        }
    }

    /**
     * Halts a scroll in progress: an animated move ends on its target, any other on the item
     * nearest the centre, and no finish is reported for it.
     */
    public void stopScrolling() {
        scroller.forceFinished(true);
        if (targetItem >= 0) {
            currentItem = targetItem;
        }
        targetItem = -1;
        animating = false;
        flinging = false;
        offset = 0;
        // A finger still down keeps its drag pending, so its finish is reported when the drag is
        // released.
        userScroll = dragging;
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight == 0 && itemsCount() > 0) {
            // Item 0 stands for all items; every item is drawn at this height whatever its own
            // size.
            View view = adapter.getView(0, null, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // Only an exact width skips measuring; otherwise the widest item sets the wanted width,
        // reusing one view for all items.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            View view = null;
            for (int i = 0; i < itemsCount(); i++) {
                view = adapter.getView(i, view, null);
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0 || getItemHeight() == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the centre band. For example, height 200 and item height 40 give 80.
        int centerTop = (getHeight() - itemHeight) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        // Enough slots to cover the space above and below the band, plus spare ones for the
        // offset: with the numbers above, 80 / 40 + 2 = 4 each side, 9 slots.
        int half = centerTop / itemHeight + 2;
        if (itemViews.length != 2 * half + 1) {
            itemViews = new View[2 * half + 1];
        }
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // Non-cyclic wheels leave blank space beyond the first and last items.
                continue;
            }
            View view = adapter.getView(index, itemViews[i + half], null);
            itemViews[i + half] = view;
            // Item views are never attached, so each is measured and laid out to the band's size
            // here before drawing.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            // Each slot sits i item heights from the band, shifted by the current offset.
            canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + offset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming the down means no further events of the gesture arrive here.
        if (!isEnabled() || itemsCount() == 0 || getItemHeight() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // grabbing the wheel stops it where it is, or on the target of an animated move
                scroller.forceFinished(true);
                animating = false;
                flinging = false;
                if (targetItem >= 0) {
                    currentItem = targetItem;
                    offset = 0;
                    targetItem = -1;
                }
                downY = lastTouchY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is treated as a tap, not a drag.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    // A drag that grabs a wheel still moving from a user scroll continues that
                    // scroll, so no second start is sent.
                    if (!userScroll) {
                        userScroll = true;
                        for (WheelChangeListener listener : new ArrayList<>(scrollingListeners)) {
                            listener.onScrollingStarted(this);
                        }
                    }
                }
                if (dragging) {
                    int dy = (int) (event.getY() - lastTouchY);
                    lastTouchY += dy;
                    scrollBy(dy);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, the unit compared with the minimum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // A cancel never flings, so an interrupted gesture settles by justify.
                if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // The y limits are so wide that the fling is in effect unbounded; a non-cyclic
                    // wheel is stopped by scrollBy at its ends instead.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    animating = true;
                    flinging = true;
                    invalidate();
                } else {
                    justify();
                }
                dragging = false;
                // Recycled here and obtained again on the next event, so each gesture tracks its
                // own velocity.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!animating) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
        }
        if (!scroller.isFinished()) {
            invalidate();
        } else if (flinging && offset != 0) {
            justify();
        } else {
            finishScroll();
        }
    }

    /**
     * Moves the items by dy pixels, down when positive, changing the current item as they pass
     * the centre.
     */
    private void scrollBy(int dy) {
        int count = itemsCount();
        offset += dy;
        // Integer division truncates toward zero, which keeps offset within one item height on
        // either side. With height 40, offset 30 + dy 25 = 55 gives one item back and offset 15;
        // -55 gives one item on and offset -15.
        int items = offset / itemHeight;
        currentItem -= items;
        offset -= items * itemHeight;
        if (cyclic) {
            currentItem = ((currentItem % count) + count) % count;
        } else if (currentItem < 0 || (currentItem == 0 && offset > 0)) {
            currentItem = 0;
            offset = 0;
            scroller.forceFinished(true);
        } else if (currentItem > count - 1 || (currentItem == count - 1 && offset < 0)) {
            currentItem = count - 1;
            offset = 0;
            scroller.forceFinished(true);
        }
    }

    /**
     * Brings the item nearest the centre into the centre band.
     */
    private void justify() {
        int distance = -offset;
        // Past half an item the neighbour is nearer. With height 40, offset 25 gives distance 15,
        // reaching 40 so the previous item centres; offset 10 gives -10, back to the current item.
        if (Math.abs(offset) > itemHeight / 2) {
            distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
        }
        if (distance == 0) {
            // Already aligned: ends at once so a pending user scroll is still reported.
            finishScroll();
        } else {
            startScroll(distance, JUSTIFY_DURATION);
        }
    }

    private void startScroll(int distance, int duration) {
        lastScrollY = 0;
        // A justify or animated move is not a fling, so computeScroll will finish it rather than
        // justify again.
        flinging = false;
        animating = true;
        scroller.startScroll(0, 0, 0, distance, duration);
        invalidate();
    }

    private void finishScroll() {
        animating = false;
        flinging = false;
        // Any animated target has been reached by now, so getCurrentItem falls back to
        // currentItem.
        targetItem = -1;
        offset = 0;
        invalidate();
        if (userScroll) {
            userScroll = false;
            for (WheelChangeListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
