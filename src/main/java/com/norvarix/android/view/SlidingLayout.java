package com.norvarix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A component that can be slid back and forth
 */
public class SlidingLayout extends FrameLayout {

    /**
     * Indicates the position of the slider
     */
    public static final int STATE_LEFT = 0;

    /**
     * Indicates position of the slider
     */
    public static final int STATE_MOVING_RIGHT = 1;

    /**
     * Indicates the position of the slider
     */
    public static final int STATE_RIGHT = 2;

    /**
     * Indicates the position of the slider
     */
    public static final int STATE_MOVING_LEFT = 3;

    /**
     * Indicates the position of the slider
     */
    public static final int STATE_DRAGGING = 4;

    /**
     * Indicates which direction to snap the slider to
     */
    public static final int POSITION_LEFT = 0;

    /**
     * Indicates which direction to snap the slider to
     */
    public static final int POSITION_RIGHT = 1;


    /**
     * The minimum scroll distance before sliding is recognized
     */
    private float slidingTouchSlop;

    /**
     * Records the state of the slider
     */
    private int state;

    /**
     * Used for animating in/out
     */
    private Scroller scroller;

    /**
     * The milliseconds to scroll locked into position
     */
    private int scrollDuration;

    /**
     * The minimum velocity where flings will be recognized
     */
    private int minimumFlingRecognitionVelocity;

    /**
     * The maximum velocity sliding will be recognized
     */
    private int maximumFlingRecognitionVelocity;

    /**
     * Tracks the user's movement velocity
     */
    private VelocityTracker velocityTracker;

    /**
     * The minimum scroll offset
     */
    private int minimumScrollX;

    /**
     * The scroll offset when the touch gesture started
     */
    private int initialScrollX;

    /**
     * The x location the touching gesture started
     */
    private float initialTouchX;

    /**
     * The y location the touching gesture started
     */
    private float initialTouchY;

    /**
     * The maximum scroll offset
     */
    private int maximumScrollX;

    /**
     * Whether custom scroll bounds have been set
     */
    private boolean usingCustomScrollBounds;

    /**
     * Whether or not to allow sliding
     */
    private boolean slidingEnabled;


    /**
     * Gets whether or not to allow sliding
     *
     * @return true if sliding is enabled
     */
    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    /**
     * Sets whether or not to allow sliding
     *
     * @param slidingEnabled true if sliding is enabled
     */
    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }


    /**
     * Sets a predetermined area to scroll within
     *
     * @param min The minimum scroll bound
     * @param max The maximum scroll bound
     */
    public void setScrollBounds(int min, int max) {
        usingCustomScrollBounds = true;
        minimumScrollX = min;
        maximumScrollX = max;
    }


    /**
     * Determines if the given drag attempt in horizontal and vertical dimension should constitute dragging the panel in
     * the horizontal axis.
     *
     * @param dx the delta between the initial x touch position and the current x touch position
     * @param dy the delta between initial y touch position and the current y touch position
     * @return true if dragging should start
     */
    private boolean shouldStartDragging(float dx, float dy) {
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);
        return absDx > slidingTouchSlop && absDx > absDy && canDragInDirection(dx);
    }


    /**
     * Called to start the sliding process
     */
    private void startDragging() {
        state = STATE_DRAGGING;
    }

    /**
     * Called to end the dragging process
     */
    private void stopDragging() {
        updateState();
    }

    /**
     * Returns true if the panel can be dragged in the specified direction.
     */
    private boolean canDragInDirection(float dx) {
        // Takes only the direction of dx. The start offset moved one pixel must stay strictly
        // inside the bounds. At the left rest position (scrollX == maximumScrollX == 0) only a
        // rightward drag (dx > 0) qualifies.
        int newScrollX = initialScrollX - (int) Math.signum(dx);
        return newScrollX < maximumScrollX && newScrollX > minimumScrollX;
    }


    /**
     * Detects what the state should be on touch events based on the scroll and detected flings
     */
    private void updateState() {
        boolean shouldFling = false;

        if (velocityTracker != null) {
            // Velocity is in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            int initialVelocity = (int) Math.abs(velocityTracker.getXVelocity());
            if (initialVelocity > minimumFlingRecognitionVelocity
                    && initialVelocity < maximumFlingRecognitionVelocity) {
                shouldFling = true;
                // A positive x velocity means the finger moved right. The panel then moves towards
                // minimumScrollX, which is the right-hand resting position.
                if (velocityTracker.getXVelocity() > 0) {
                    // Swipe to the right

                    scroller.fling(
                            getScrollX(),
                            getScrollY(),
                            -Math.min(initialVelocity, maximumFlingRecognitionVelocity),
                            0,
                            minimumScrollX,
                            maximumScrollX,
                            getScrollY(),
                            getScrollY());

                    // Always end the fling exactly on the bound
                    if (scroller.getFinalX() != minimumScrollX) {
                        scroller.setFinalX(minimumScrollX);
                    }
                    // Adds scrollDuration milliseconds so the forced end point is reached
                    // smoothly.
                    scroller.extendDuration(scrollDuration);

                    state = STATE_MOVING_RIGHT;
                } else {
                    // Swipe to the left, so scroll to the left

                    scroller.fling(
                            getScrollX(),
                            getScrollY(),
                            -Math.min(initialVelocity, maximumFlingRecognitionVelocity),
                            0,
                            minimumScrollX,
                            maximumScrollX,
                            getScrollY(),
                            getScrollY());

                    // Always end the fling exactly on the bound
                    if (scroller.getFinalX() != maximumScrollX) {
                        scroller.setFinalX(maximumScrollX);
                    }
                    scroller.extendDuration(scrollDuration);

                    state = STATE_MOVING_LEFT;
                }

                // Starts the computeScroll cycle that plays the fling.
                invalidate();
            }
        }

        if (!shouldFling) {
            int scrollX = getScrollX();
            // With default bounds on a 400px view at density 2: minimum -280, maximum 0, middle
            // -140.
            int middle = minimumScrollX + ((maximumScrollX - minimumScrollX) / 2);
            if (scrollX < middle) {
                // Past the middle, snap to the right
                if (scrollX > minimumScrollX) {
                    setPosition(POSITION_RIGHT);
                } else {
                    // Already at the bound, so only the state is settled and no animation runs.
                    state = STATE_RIGHT;
                }
            } else {
                // Not past the middle, snap back to the left
                if (scrollX < maximumScrollX) {
                    setPosition(POSITION_LEFT);
                } else {
                    state = STATE_LEFT;
                }
            }
        }
    }

    /**
     * Determines if the given touch is within the bounds of the layout
     *
     * @param x The x location of the touch
     * @return true if the touch is in bounds, false otherwise
     */
    private boolean isTouchInBounds(int x) {
        // The content is shifted by -scrollX. At scrollX -280 on a 400px view, touches between x
        // 280 and 400 are inside.
        int absoluteX = -getScrollX();
        return x > absoluteX && x < absoluteX + getWidth();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Custom bounds from setScrollBounds survive every relayout.
        if (!usingCustomScrollBounds) {
            // At the minimum the content is shifted right by all but 60dp, leaving 60dp of it
            // visible. Example: 400px at density 2 gives -400 + 120 = -280.
            minimumScrollX = -getWidth() + (int) (60.0f * metrics.density);
            maximumScrollX = 0;
        }
    }


    /**
     * Initializes a new instance of the SlidingLayout class.
     *
     * @param context the context
     */
    public SlidingLayout(Context context) {
        this(context, null);
    }

    /**
     * Initializes a new instance of the SlidingLayout class.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public SlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initializes a new instance of the SlidingLayout class.
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param defStyle the default style
     */
    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewConfiguration config = ViewConfiguration.get(context);

        slidingEnabled = true;
        // The paging slop, so small horizontal wobbles don't begin a slide.
        slidingTouchSlop = config.getScaledPagingTouchSlop();
        state = STATE_LEFT;

        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        // Doubling the platform minimum makes slower swipes fall back to the snap-by-position
        // rule.
        minimumFlingRecognitionVelocity = config.getScaledMinimumFlingVelocity() * 2;
        maximumFlingRecognitionVelocity = config.getScaledMaximumFlingVelocity();

        this.scrollDuration = 300;
    }

    /**
     * Locks the panel into position.
     *
     * @param position the position to lock, either POSITION_LEFT or POSITION_RIGHT
     */
    public void setPosition(int position) {
        setPosition(position, false);
    }

    /**
     * Locks the panel into position.
     *
     * @param position the position to lock, either POSITION_LEFT or POSITION_RIGHT
     * @param instant  ignored; the panel always slides into place
     */
    public void setPosition(int position, boolean instant) {
        if (position == POSITION_LEFT) {
            // Skips the move when already at the bound or already heading there, so a running
            // animation is not restarted.
            if (getScrollX() != maximumScrollX && state != STATE_MOVING_LEFT) {
                state = STATE_MOVING_LEFT;

                scroller.startScroll(
                        getScrollX(),
                        getScrollY(),
                        maximumScrollX - getScrollX(),
                        0,
                        scrollDuration);

                invalidate();
            }
        } else {
            if (getScrollX() != minimumScrollX && state != STATE_MOVING_RIGHT) {
                state = STATE_MOVING_RIGHT;

                scroller.startScroll(
                        getScrollX(),
                        getScrollY(),
                        minimumScrollX - getScrollX(),
                        0,
                        scrollDuration);

                invalidate();
            }
        }
    }


    /**
     * Sets the scroll duration in milliseconds.
     *
     * @param value the duration of the scroll
     */
    public void setScrollDuration(int value) {
        this.scrollDuration = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (slidingEnabled) {
            // Masking drops the pointer index bits so multi-touch actions match the cases below.
            int action = ev.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // These start values are also used by onTouchEvent once the gesture is
                    // intercepted.
                    initialScrollX = getScrollX();
                    initialTouchX = ev.getX();
                    initialTouchY = ev.getY();

                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = ev.getX() - initialTouchX;
                    float deltaY = ev.getY() - initialTouchY;
                    if (shouldStartDragging(deltaX, deltaY)) {
                        startDragging();
                        // Returning true takes the remaining events of the gesture away from the
                        // children.
                        result = true;
                    }

                    velocityTracker.addMovement(ev);

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With sliding disabled nothing is dragged (and no velocity tracker was obtained), but
        // touches on the visible content are still kept from the views underneath.
        if (!slidingEnabled) {
            return isTouchInBounds((int) event.getX());
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The start positions come from the ACTION_DOWN in onInterceptTouchEvent, which is
                // recorded only while sliding is enabled.
                float deltaX = event.getX() - initialTouchX;
                float deltaY = event.getY() - initialTouchY;
                if (state != STATE_DRAGGING && shouldStartDragging(deltaX, deltaY)) {
                    startDragging();
                }

                if (state == STATE_DRAGGING) {
                    // Moving the finger right by 50px lowers scrollX by 50, sliding the content
                    // right. It is then clamped to the bounds.
                    int newScrollX = initialScrollX - (int) deltaX;
                    newScrollX = Math.min(newScrollX, maximumScrollX);
                    newScrollX = Math.max(newScrollX, minimumScrollX);
                    scrollTo(newScrollX, 0);
                }

                // Created here when onInterceptTouchEvent did not obtain one.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Must run before the tracker is recycled, since updateState reads its velocity to
                // choose between fling and snap.
                stopDragging();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }

        // Touches outside the visible content are not consumed while not dragging, so they reach
        // views underneath.
        return state == STATE_DRAGGING || isTouchInBounds((int) event.getX());
    }


    @Override
    public void computeScroll() {
        // Only animated states are driven here; while dragging, onTouchEvent scrolls directly.
        if (state == STATE_MOVING_LEFT || state == STATE_MOVING_RIGHT) {

            // computeScrollOffset returns false once the animation has finished.
            boolean scrollComplete = !scroller.computeScrollOffset();
            if (scrollComplete) {
                // Animation finished, settle into the resting state
                if (state == STATE_MOVING_LEFT) {
                    state = STATE_LEFT;
                } else {
                    state = STATE_RIGHT;
                }
            } else {
                invalidate();
            }

            // Also applied on the last frame, so the panel lands on the scroller's final position.
            scrollTo(scroller.getCurrX(), getScrollY());
        }

    }
}
