// Stand-in for the SwipeRevealLayout library used by InboxAdapter and list_inbox_item: it is not
// served here. A small working replacement: the first child (the delete view) lies behind at the
// right end, the second (the main view) covers the full width and is dragged left to reveal it.
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    // Lets ViewBinderHelper learn when the user opens or closes a row.
    interface SwipeListener {
        void onOpened(SwipeRevealLayout layout);

        void onClosed(SwipeRevealLayout layout);
    }

    private final int mTouchSlop;
    private SwipeListener mSwipeListener;
    private ValueAnimator mAnimator;
    // How far the main view is moved left, from 0 (closed) to the delete view's width (open).
    private int mOffset;
    private boolean mOpened;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to the superclass here, so XML settings such as the drag edge and
        // mode have no effect in this stub; the library reads them, and it can reveal from either
        // edge.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        int width = resolveSize(getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Both children fill the row height; the main view fills the width.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = i == 1 ? width : child.getMeasuredWidth();
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) {
            return;
        }
        View deleteView = getChildAt(0);
        View mainView = getChildAt(1);
        int width = r - l;
        // open/close before the first layout only set the state; the offset follows it here.
        if (!mDragging && mAnimator == null) {
            mOffset = mOpened ? deleteView.getMeasuredWidth() : 0;
        }
        // The delete view always sits at the right end and the main view always slides left,
        // whatever edge the layout declares.
        deleteView.layout(width - deleteView.getMeasuredWidth(), 0, width, deleteView.getMeasuredHeight());
        mainView.layout(-mOffset, 0, width - mOffset, mainView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    private void handleTouch(MotionEvent ev) {
        if (getChildCount() < 2) {
            return;
        }
        int maxOffset = getChildAt(0).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Only a horizontal move past the touch slop drags, so taps reach the children.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    cancelAnimation();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    setOffset(Math.max(0, Math.min(maxOffset, mDownOffset - (int) dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Past half the delete view's width settles open.
                    boolean open = mOffset > maxOffset / 2;
                    moveTo(open, true);
                    if (mSwipeListener != null) {
                        if (open) {
                            mSwipeListener.onOpened(this);
                        } else {
                            mSwipeListener.onClosed(this);
                        }
                    }
                }
                break;
        }
    }

    private void moveTo(boolean open, boolean animate) {
        mOpened = open;
        cancelAnimation();
        int target = open && getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
        if (!animate) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (getChildCount() > 1) {
            View mainView = getChildAt(1);
            mainView.offsetLeftAndRight(-offset - mainView.getLeft());
            invalidate();
        }
    }
}
