package com.youdao.note.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.youdao.note.utils.L;

import java.util.HashSet;
import java.util.Set;

/**
 * 下拉刷新布局。第一个不是刷新头、id 也不在 addValidId 中的子视图是被拉动的内容（target）。
 * 拉过刷新头的高度后松手开始刷新，刷新头停在顶部转圈，stopRefresh 后收起。
 */
public class PullToRefreshLayout extends PullToRefreshBase {

    private static final int MESSAGE_ANIMATION_RETURN = 0x20;
    private static final int ANIMATION_DURATION = 200;
    private static final int HEAD_HEIGHT_DIP = 56;
    private static final int HEAD_SIZE_DIP = 32;
    private static final float PULL_DECAY = 0.5f;

    protected int mTouchSlop;

    private CircleProgressBar mHeadView;
    private int mHeadHeight;
    private int mHeadSize;
    private View mTarget;
    private Set<Integer> mValidIds = new HashSet<Integer>();

    private float mDownY;
    private boolean mIsBeingDragged = false;
    private boolean mIsAnimating = false;
    private int mCurOffset = 0;

    private ShrinkAnimationHandler mAnimationHandler = new ShrinkAnimationHandler();

    private final ShrinkAnimationListerner mMoveListener = new ShrinkAnimationListerner() {
        @Override
        public void onShrinkStart() {
            mIsAnimating = true;
        }

        @Override
        public void onShrinkProcess(int postion) {
            moveTo(postion);
        }

        @Override
        public void onShrinkEnd() {
            mIsAnimating = false;
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = (int) (HEAD_HEIGHT_DIP * density);
        mHeadSize = (int) (HEAD_SIZE_DIP * density);
        mHeadView = new CircleProgressBar(context);
        addView(mHeadView, new LayoutParams(mHeadSize, mHeadSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * 登记一个不作为下拉内容的子视图 id。
     */
    public void addValidId(int id) {
        mValidIds.add(id);
        mTarget = null;
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeadView && !mValidIds.contains(child.getId())) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeHead(mCurOffset);
        View target = getTarget();
        if (target != null) {
            target.offsetTopAndBottom(mCurOffset - target.getTop());
        }
    }

    private void placeHead(int headBottom) {
        int headTop = headBottom - mHeadHeight + (mHeadHeight - mHeadSize) / 2;
        mHeadView.offsetTopAndBottom(headTop - mHeadView.getTop());
    }

    private void moveTo(int headBottom) {
        mCurOffset = headBottom;
        placeHead(headBottom);
        updateTargetForRefresh(headBottom);
        invalidate();
    }

    /**
     * 把内容的顶部移到 headBottom。
     */
    protected void updateTargetForRefresh(int headBottom) {
        View target = getTarget();
        if (target != null) {
            target.offsetTopAndBottom(headBottom - target.getTop());
        }
    }

    /**
     * 手指移动距离中用于刷新头的部分。
     */
    protected float calValidOffsetForRefresh(float diff) {
        return diff;
    }

    /**
     * 手指移动距离换算成视图移动距离。
     */
    protected float pullDownDecay(float diff, float factor) {
        return diff * factor;
    }

    protected boolean canViewScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    protected boolean canTargetScrollUp() {
        return canViewScrollUp(getTarget());
    }

    /**
     * 按下点下面的视图还能向上滚动时不开始下拉。
     */
    protected boolean canChildUnderPullHeadScrollUp() {
        return canTargetScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnableForRefresh() || mIsAnimating || mIsRefreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && ev.getY() - mDownY > mTouchSlop && !canChildUnderPullHeadScrollUp()) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnableForRefresh() || mIsAnimating || mIsRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float diff = calValidOffsetForRefresh(ev.getY() - mDownY);
                if (diff > 0 || mIsBeingDragged) {
                    mIsBeingDragged = true;
                    int offset = (int) pullDownDecay(diff, PULL_DECAY);
                    offset = Math.max(0, Math.min(offset, mHeadHeight * 2));
                    moveTo(offset);
                    mHeadView.setProgress(offset / (float) mHeadHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                if (mCurOffset >= mHeadHeight) {
                    startRefresh(true);
                } else {
                    animateTo(0);
                }
                return true;
            default:
                return false;
        }
    }

    private void animateTo(int headBottom) {
        mAnimationHandler.startShrinkAnimation(mCurOffset, headBottom, mMoveListener,
                MESSAGE_ANIMATION_RETURN, ANIMATION_DURATION);
    }

    /**
     * 刷新头停在顶部并转圈；notify 时通知监听者，监听者没有开始刷新则立即收起。
     */
    protected void startRefresh(boolean notify) {
        mIsRefreshing = true;
        mHeadView.startRunning();
        animateTo(mHeadHeight);
        if (notify && !dispatchRefresh()) {
            stopRefresh(false);
        }
    }

    public void forceToRefreshAndHover() {
        if (!mIsRefreshing) {
            startRefresh(true);
        }
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    public void stopRefresh(boolean succeed) {
        L.d(this, "stopRefresh, succeed: " + succeed);
        mIsRefreshing = false;
        mHeadView.stopRunning();
        mHeadView.setProgress(0);
        animateTo(0);
    }
}
