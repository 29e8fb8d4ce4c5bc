/*
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout (androidx.drawerlayout:drawerlayout): a
 * FrameLayout whose children with a horizontal android:layout_gravity (start/left/end/right) are
 * drawers; the other children (the first one, match_parent) are the content. A drawer is GONE while
 * closed and VISIBLE, on top of the content, while open; FrameLayout lays it out at its edge with
 * the width of its layout params. Open and close happen at once, without animation; each tells the
 * DrawerListeners onDrawerStateChanged(STATE_SETTLING), onDrawerSlide (1 or 0), onDrawerOpened or
 * onDrawerClosed, and onDrawerStateChanged(STATE_IDLE). While a drawer is open the content is
 * dimmed, touches inside the drawer go to the drawer only, and a tap outside it closes it.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    /**
     * Never sent here, as there is no drag; the library sends it while an edge swipe drags a
     * drawer.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final int SCRIM_COLOR = 0x99000000;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private View touchDrawer;
    private boolean touchInDrawer;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void openDrawer(int gravity) {
        View drawer = requireDrawer(gravity);
        if (isOpen(drawer)) {
            return;
        }
        dispatchStateChanged(STATE_SETTLING);
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 1f);
        }
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(drawer);
        }
        dispatchStateChanged(STATE_IDLE);
    }

    public void closeDrawer(int gravity) {
        View drawer = requireDrawer(gravity);
        if (!isOpen(drawer)) {
            return;
        }
        dispatchStateChanged(STATE_SETTLING);
        drawer.setVisibility(GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 0f);
        }
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerClosed(drawer);
        }
        dispatchStateChanged(STATE_IDLE);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && isOpen(drawer);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0) {
            child.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Where a gesture starts decides where all of it goes while a drawer is open.
            touchDrawer = findOpenDrawer();
            touchInDrawer = touchDrawer != null && isInside(touchDrawer, event);
        }
        if (touchDrawer == null) {
            return super.dispatchTouchEvent(event);
        }
        boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (touchInDrawer) {
            MotionEvent inDrawer = MotionEvent.obtain(event);
            inDrawer.offsetLocation(getScrollX() - touchDrawer.getLeft(), getScrollY() - touchDrawer.getTop());
            touchDrawer.dispatchTouchEvent(inDrawer);
            inDrawer.recycle();
        } else if (action == MotionEvent.ACTION_UP) {
            // A tap outside the open drawer closes it.
            closeDrawer(drawerGravity(touchDrawer));
        }
        if (ended) {
            touchDrawer = null;
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (drawerGravity(child) == 0 && findOpenDrawer() != null) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(SCRIM_COLOR);
            canvas.restore();
        }
        return result;
    }

    private void dispatchStateChanged(int state) {
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerStateChanged(state);
        }
    }

    private boolean isOpen(View drawer) {
        // Open means VISIBLE, so a caller making a drawer VISIBLE opens it without listeners; the
        // library tracks an open offset instead.
        return drawer.getVisibility() == VISIBLE;
    }

    private boolean isInside(View view, MotionEvent event) {
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    private View findOpenDrawer() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && isOpen(child)) {
                return child;
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        return drawer;
    }

    private View findDrawerWithGravity(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = drawerGravity(child);
            if (childGravity != 0 && childGravity == wanted) {
                return child;
            }
        }
        return null;
    }

    /**
     * The absolute horizontal gravity (LEFT or RIGHT) of a drawer child, or 0 for a child that is
     * not a drawer.
     */
    private int drawerGravity(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) params).gravity;
        if (gravity == Gravity.NO_GRAVITY || gravity == -1) {
            return 0;
        }
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return (absolute == Gravity.LEFT || absolute == Gravity.RIGHT) ? absolute : 0;
    }
}
