/*
 * Manages a board view (id pull_board) that a downward drag reveals and an upward drag hides,
 * layered on the inherited pull-to-refresh behaviour. onInterceptTouchEvent sets mHandledForBoard
 * and runs the board branch of onTouchEvent when the board is shown or the target cannot scroll
 * up; otherwise the superclass handles the gesture. During a drag, mCurBoardBottom is clamped
 * between the hidden position and the board's measured height and applied to both board and target
 * through updateOffsetAndStateForBoard. On release, a partly revealed board is animated to fully
 * shown or hidden according to the drag-direction statistic. mCurBoardBottom is shared by touch
 * handling, layout, refresh offsets and animation callbacks.
 */
package com.youdao.note.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.youdao.note.data.BaseData;
import com.youdao.note.yz.R;

public class AddBoardPullToRefreshLayout extends PullToRefreshLayout {

    private static final int MESSAGE_ANIMATION_UPDATE = 0x30;

    /**
     * A requested state is applied on the next layout and then reset to UNSPECIFIED.
     */
    public enum BOARD_STATE {
        UNSPECIFIED, HIDE, SHOW;
    }

    public interface BoardUpdateDataProvider {
        BaseData getUpdateData();
    }

    /**
     * Copy of the gesture's down event, obtained with MotionEvent.obtain; drag distances are
     * measured from it until clearCacheDownEvent recycles it.
     */
    private MotionEvent mDownEvent;

    private int mCurBoardBottom;
    /**
     * Board bottom at the down event; each move sets the board to this value plus the decayed drag
     * offset.
     */
    private int mDownBoardBottom;

    private boolean mIsEnableForBoard = true;
    /**
     * Set by onInterceptTouchEvent before it calls onTouchEvent; when false, onTouchEvent passes
     * straight to the superclass.
     */
    private boolean mHandledForBoard = false;
    private boolean mHasMoved = false;
    private boolean mIsFirstLayout = true;
    private int mBoardViewHeight;
    private int mOriginalHeadBottom;
    private View mBoardView;
    /**
     * While true, onTouchEvent consumes and ignores every event so a drag cannot fight the running
     * animation.
     */
    private boolean mIsAnimation = false;

    private ShrinkAnimationHandler mHandler = new ShrinkAnimationHandler();

    private BoardUpdateDataProvider mUpdateProvider;

    private BOARD_STATE mSpecifiedState = BOARD_STATE.UNSPECIFIED;
    /**
     * Event at which the board was last fully shown; later offsets for refresh and the up-only
     * rule are measured from it.
     */
    private MotionEvent mDownEventWhenShown;
    private DynamicView mBoardListener;

    private class ShrinkAnimationListernerBase implements ShrinkAnimationListerner {

        @Override
        public void onShrinkStart() {
            mIsAnimation = true;
        }

        @Override
        public void onShrinkProcess(int postion) {
            updateOffsetAndStateForBoard(postion);
        }

        @Override
        public void onShrinkEnd() {
            mIsAnimation = false;
        }

    }

    /**
     * Judges the final drag direction, ignoring short reversals under 10 px.
     */
    private class TouchDirectionstatisticor {
        private int mLastValidAccm;
        private int mCurAccm;
        private int mPreOffset;
        private int mTotalAccm;
        private final int threshold = 10;

        public TouchDirectionstatisticor() {
            reset();
        }

        public void reset() {
            mLastValidAccm = 0;
            mCurAccm = 0;
            mTotalAccm = 0;
            mPreOffset = 0;
        }

        /**
         * Same-signed diffs extend the current run, and a zero run joins any sign; on a reversal,
         * the finished run is kept only if it reached the threshold. Example: offsets 5, 15, 12
         * give diffs 5, 10, -3, so the run of 15 is saved and the current run becomes -3.
         */
        public void doStatistic(int offset) {
            int diff = offset - mPreOffset;
            mTotalAccm += diff;
            if (mCurAccm * diff >= 0) {
                mCurAccm += diff;
            } else {
                if (Math.abs(mCurAccm) >= threshold) {
                    mLastValidAccm = mCurAccm;
                }
                mCurAccm = diff;
            }
            mPreOffset = offset;
        }

        /**
         * Uses the latest run of at least 10 px, else the sign of the total movement; zero counts
         * as down. In the example above, -3 is too short, so the saved 15 yields true.
         */
        public boolean getResultWhetherDown() {
            if (Math.abs(mCurAccm) >= threshold) {
                mLastValidAccm = mCurAccm;
            }

            if (mLastValidAccm == 0) {
                return (mTotalAccm < 0) ? false : true;
            }
            return (mLastValidAccm < 0) ? false : true;
        }
    }

    private final TouchDirectionstatisticor mStatisticor = new TouchDirectionstatisticor();

    private final ShrinkAnimationListerner mShowBoardListerner = new ShrinkAnimationListernerBase() {
        @Override
        public void onShrinkEnd() {
            super.onShrinkEnd();
        }
    };

    /**
     * After the board returns to hidden, its content is refreshed from the provider.
     */
    private final ShrinkAnimationListerner mJustReturnListener = new ShrinkAnimationListernerBase() {
        @Override
        public void onShrinkEnd() {
            updateBoardData();
            super.onShrinkEnd();
        }
    };

    /**
     * Once the board is fully shown, the part of the pull spent revealing it is removed from the
     * refresh offset. Example: down at y=100, board full at y=250, diff 300 gives 300-150=150.
     */
    @Override
    protected float calValidOffsetForRefresh(final float diff) {
        if (isBoardShown() && mDownEventWhenShown != null) {
            final float offsetUsedForBoard = mDownEventWhenShown.getY() - mDownEvent.getY();
            final float reviseValue = diff - offsetUsedForBoard;
            return reviseValue;
        }
        return super.calValidOffsetForRefresh(diff);
    }

    public AddBoardPullToRefreshLayout(final Context context) {
        this(context, null);
    }

    public AddBoardPullToRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        addValidId(R.id.pull_board);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The board is looked up on every measure; a DynamicView board also receives provider
        // data, pushed once before the first layout.
        mBoardView = findViewById(R.id.pull_board);
        if (mBoardView instanceof DynamicView) {
            mBoardListener = (DynamicView) mBoardView;
            if (mIsFirstLayout) {
                updateBoardData();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mBoardView != null) {
            // Read after super.onMeasure so the height is current; this height is the fully shown
            // board position.
            mBoardViewHeight = mBoardView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The hidden position is always 0.
        mOriginalHeadBottom = 0;
        if (mIsFirstLayout) {
            mCurBoardBottom = mOriginalHeadBottom;
            mIsFirstLayout = false;
        }
        // Any requested state is applied once, then the current board bottom is re-applied after
        // the superclass has laid out its children.
        if (HasBoardView()) {
            switch (mSpecifiedState) {
                case SHOW:
                    mCurBoardBottom = mBoardViewHeight;
                    mSpecifiedState = BOARD_STATE.UNSPECIFIED;
                    break;
                case HIDE:
                    mCurBoardBottom = mOriginalHeadBottom;
                    mSpecifiedState = BOARD_STATE.UNSPECIFIED;
                    break;
                default:
                    break;
            }
            updateOffsetAndStateForBoard(mCurBoardBottom);
        }
    }

    public boolean isEnableForBoard() {
        return isEnabled() && mIsEnableForBoard;
    }

    public void setEnableForBoard(final boolean enable) {
        mIsEnableForBoard = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        // The flag is set before the call so onTouchEvent takes the board branch. On DOWN that
        // branch only records state and returns false, so the board intercepts from the first move
        // it claims.
        mHandledForBoard = true;
        if (isEnableForBoard() && HasBoardView()) {
            if (isBoardShown() || !canTargetScrollUp()) {
                ret = onTouchEvent(ev);
            }
        }

        // If the board did not claim the event, the flag is cleared and the superclass decides on
        // interception.
        if (!ret) {
            mHandledForBoard = false;
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean retVal = true;

        if (mIsAnimation) {
            return retVal;
        }

        if (mHandledForBoard == false) {
            return super.onTouchEvent(event);
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                retVal = false;
                if (mDownEvent != null) {
                    mDownEvent.recycle();
                }
                mDownEvent = MotionEvent.obtain(event);
                // Moves are applied relative to this snapshot, not to the board's top.
                mDownBoardBottom = mCurBoardBottom;
                if (isBoardShown()) {
                    obtainDownEvenWhenShown(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                retVal = false;
                if (mDownEvent != null) {
                    // Only a partly revealed board is animated; a fully hidden board just
                    // refreshes its data, and a fully shown one stays put.
                    if (mCurBoardBottom < mBoardViewHeight && mCurBoardBottom > mOriginalHeadBottom) {
                        if (mStatisticor.getResultWhetherDown()) {
                            startShrinkAnimation(mCurBoardBottom, mBoardViewHeight, mShowBoardListerner);
                        } else {
                            startShrinkAnimation(mCurBoardBottom, mOriginalHeadBottom, mJustReturnListener);
                        }
                    } else if (mCurBoardBottom == mOriginalHeadBottom) {
                        updateBoardData();
                    }
                    clearCacheDownEvent();
                }
                retVal = super.onTouchEvent(event);
                // Direction statistics and the moved flag are reset so the next gesture starts
                // fresh.
                mStatisticor.reset();
                mHasMoved = false;
                super.onTouchEvent(event);

                break;
            case MotionEvent.ACTION_MOVE:
                retVal = false;
                if (mDownEvent != null) {
                    final float yDiff = event.getY() - mDownEvent.getY();
                    final float absYDiff = Math.abs(yDiff);
                    final float absXDiff = Math.abs(event.getX() - mDownEvent.getX());
                    // A board drag starts when the motion is mostly downward beyond touch slop; it
                    // continues if a drag is already under way or the board is shown.
                    if ((yDiff > absXDiff && absYDiff >= mTouchSlop) || mHasMoved || isBoardShown()) {
                        // When the board is shown and no drag has begun yet, jitter under 8 px on
                        // both axes is ignored.
                        if (mHasMoved || !isBoardShown() || !(absXDiff < 8 && absYDiff < 8)) {
                            final int offset = (int) pullDownDecay(yDiff, 0.8f);
                            mStatisticor.doStatistic(offset);
                            if (checkHanledForBoard(event)) {
                                mHasMoved = true;
                                // Clamped to the range from 0 to the board height. Example: down
                                // bottom 0, height 120, offset 150 gives 120.
                                int headBottom = mDownBoardBottom + offset;
                                if (headBottom < 0) {
                                    headBottom = 0;
                                } else if (headBottom > mBoardViewHeight) {
                                    headBottom = mBoardViewHeight;
                                }
                                updateOffsetAndStateForBoard(headBottom);
                                // Reaching full height sets the reference point, so a further
                                // downward pull is declined by checkHanledForBoard and handled by
                                // the superclass.
                                if (headBottom == mBoardViewHeight) {
                                    obtainDownEvenWhenShown(event);
                                }
                                retVal = true;
                            } else {
                                retVal = super.onTouchEvent(event);
                            }
                        }
                    }
                }
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    /**
     * Returns false when the board is past full height (a refresh pull is under way) or at full
     * height with the pointer below its reference point; otherwise the board handles the move.
     */
    private boolean checkHanledForBoard(final MotionEvent event) {
        if (isBoardShown()) {
            if (mCurBoardBottom > mBoardViewHeight) {
                return false;
            } else if (mCurBoardBottom == mBoardViewHeight) {
                final int diff = (int)(event.getY() - mDownEventWhenShown.getY());
                // once fully shown, only upward moves are handled for the board
                return (diff <= 0);
            }
        }
        return true;
    }

    private void obtainDownEvenWhenShown(final MotionEvent ev) {
        if (mDownEventWhenShown != null) {
            mDownEventWhenShown.recycle();
            mDownEventWhenShown = null;
        }
        mDownEventWhenShown = MotionEvent.obtain(ev);
    }

    /**
     * If the gesture began inside the board's bounds, the board's own scrollability decides
     * instead of the target's.
     */
    @Override
    protected boolean canChildUnderPullHeadScrollUp() {
        if (HasBoardView() && mDownEvent != null) {
            final int eventY = (int) mDownEvent.getY();
            if (eventY >= mBoardView.getTop() && eventY <= mBoardView.getBottom()) {
                return canBoardScrollUp();
            }
        }
        return super.canChildUnderPullHeadScrollUp();
    }

    private boolean canBoardScrollUp() {
        return canViewScrollUp(mBoardView);
    }

    private void startShrinkAnimation(final int from, final int to, final ShrinkAnimationListerner listerner) {
        mHandler.startShrinkAnimation(from, to, listerner, MESSAGE_ANIMATION_UPDATE, 200);
    }

    public boolean HasBoardView() {
        if (mBoardView != null && mBoardView.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the stored bottom, the board view and the target in step; the animation listeners call
     * this on each frame.
     */
    private void updateOffsetAndStateForBoard(final int boardBottom) {
        mCurBoardBottom = boardBottom;
        updateBoard(boardBottom);
        updateTargetForBoard(boardBottom);
    }

    /**
     * Calls the superclass directly, so the override below does not add the board height a second
     * time.
     */
    protected void updateTargetForBoard(final int boardBottom) {
        super.updateTargetForRefresh(boardBottom);
    }

    /**
     * With a visible board, refresh positions are shifted down by the board height, so
     * mCurBoardBottom goes past full height during a refresh pull. Example: head 40, board 120
     * gives 160.
     */
    @Override
    protected void updateTargetForRefresh(final int headBottom) {
        int extraOffset = 0;
        if (HasBoardView()) {
            extraOffset = mBoardViewHeight;
            mCurBoardBottom = headBottom + extraOffset;
            updateBoard(headBottom + extraOffset);

        }
        super.updateTargetForRefresh(headBottom + extraOffset);
    }

    /**
     * Moves the board by the difference from its current bottom, so repeating the same value does
     * nothing.
     */
    private void updateBoard(final int headBottom) {
        if (mBoardView != null) {
            final int curPullDownBottom = mBoardView.getBottom();
            mBoardView.offsetTopAndBottom(headBottom - curPullDownBottom);
        }
    }

    /**
     * Stored and applied in onLayout; requestLayout makes that layout pass happen.
     */
    public void setBoardState(final BOARD_STATE state) {
        mSpecifiedState = state;
        updateBoardData();
        requestLayout();
    }

    /**
     * Returns the pending request, which is UNSPECIFIED once a layout has applied it.
     */
    public BOARD_STATE getBoardState() {
        return mSpecifiedState;
    }

    public void updateBoardData() {
        if (mBoardListener != null && mUpdateProvider != null) {
            mBoardListener.onUpdateState(mUpdateProvider.getUpdateData());
        }
    }

    public void setBoardUpdataProvider(final BoardUpdateDataProvider provider) {
        mUpdateProvider = provider;
    }

    /**
     * Also true while a refresh pull pushes the board bottom past full height.
     */
    public boolean isBoardShown() {
        return HasBoardView() && mCurBoardBottom >= mBoardViewHeight;
    }

    /**
     * Both cached events were obtained with MotionEvent.obtain, so they are recycled and cleared
     * at the end of each gesture.
     */
    private void clearCacheDownEvent() {
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
        if (mDownEventWhenShown != null) {
            mDownEventWhenShown.recycle();
            mDownEventWhenShown = null;
        }
    }

}
