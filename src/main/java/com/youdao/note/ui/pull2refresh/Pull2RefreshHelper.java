/*
 * Adds a pull-to-refresh header to a ListView and drives it from touch events that the list
 * forwards through onTouchEvent. The header's top padding shows how far it is pulled. init
 * measures the header and records its natural padding and height, moveToState(IDEL) hides it with
 * a negative padding, and moves of the finger grow the padding. The state goes from IDEL to
 * PULL_TO_REFRESH to RELEASE_TO_REFRESH as the finger travels. ACTION_UP in the release state
 * calls the refresh listener and enters REFRESHING, and onRefreshComplete returns to IDEL. init
 * must run first, because it creates the views and animations every other method uses.
 */
package com.youdao.note.ui.pull2refresh;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.yz.R;

public class Pull2RefreshHelper implements IPull2Refresh {
    /**
     * These are the message kinds the handler uses to step the header padding back over time.
     */
    private static final int MESSAGE_RESTORE_POS = 0;
    private static final int MESSAGE_RESTORE_REFRESHING = 1;
    /**
     * These are the values of mRefreshState, which is only ever compared for equality.
     */
    public final static int IDEL = 5;
    public final static int PULL_TO_REFRESH = 2;
    public final static int RELEASE_TO_REFRESH = 3;
    public final static int REFRESHING = 4;
    /**
     * Release becomes possible only after the touch has lasted longer than this many milliseconds
     * since its down event.
     */
    private final static long DELTA_TIME_ENABLE_SYNC = 500L;

    private ListView mList;
    private OnRefreshListener mOnRefreshListener;
    private OnGetLastUpdateProvider mOnGetLastUpdateProvider;

    private ViewGroup mRefreshView;
    private ImageView mRefreshViewImage;
    private TextView mRefreshViewText;
    private ImageView mPullRefreshViewImage;
    private TextView mRefreshViewLastUpdated;

    private int mRefreshState;
    /**
     * A value of -1 means there is no reference Y yet. ACTION_UP resets it, and a move that
     * arrives without a prior down sets it.
     */
    private int mLastMotionY = -1;
    /**
     * Set when a downward pull grows the padding, and cleared on ACTION_UP.
     */
    private boolean mConsumeEvent = false;

    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * 旋转动画
     */
    private RotateAnimation mFlipAnimation;
    /**
     * 逆向旋转动画
     */
    private RotateAnimation mReverseFlipAnimation;

    /**
     * These are recorded once in init and are the reference points for every padding value below.
     */
    private int mRefreshOriginalTopPadding;
    private int mRefreshViewHeight;

    private int mPullTextResId = R.string.pull_to_refresh_pull_label;
    private int mReleaseTextResId = R.string.pull_to_refresh_release_label;
    private int mRefreshTextResId = R.string.pull_to_refresh_refreshing_label;

    /**
     * The constructor only stores its arguments; no views exist until init is called.
     */
    Pull2RefreshHelper(Context context, ListView list) {
        mList = list;
        mContext = context;
    }

    void init() {
        // This turns the arrow from 0 to -180 degrees about its centre. fillAfter keeps the final
        // angle, so the arrow stays flipped until the reverse animation runs.
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRefreshView = (ViewGroup) mInflater.inflate(R.layout.pull_to_refresh_header, mList, false);
        mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
        mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_arrow);
        mPullRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
        mRefreshView.findViewById(R.id.pull_to_refresh_progress);
        mRefreshViewLastUpdated = (TextView) mRefreshView
                .findViewById(R.id.pull_to_refresh_updated_at);

        // Measuring before the header is attached gives it a height before any layout pass. That
        // height is read once the header is added.
        this.measureView(mRefreshView);

        mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();

        // The state is assigned directly rather than through moveToState, so the header is not
        // hidden here. Its padding stays natural until hideRefreshView or moveToState(IDEL) runs.
        mRefreshState = IDEL;

        mList.addHeaderView(mRefreshView);
        mRefreshViewHeight = mRefreshView.getMeasuredHeight();
    }

    public void hideRefreshView() {
        // Example: a height of 60 and a padding of 10 give a top padding of -70, which pushes the
        // header fully above the list.
        updateHeaderPadding(-(mRefreshViewHeight + mRefreshOriginalTopPadding));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
            mRefreshViewLastUpdated.setText(lastUpdated);
        } else {
            mRefreshViewLastUpdated.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each message moves the padding one fixed step toward a target and reposts itself until the
     * target is reached. MESSAGE_RESTORE_POS steps 10 px every 50 ms down to the natural padding,
     * so an excess of 40 takes 4 steps. MESSAGE_RESTORE_REFRESHING steps 20 px every 20 ms down to
     * the natural padding plus the header height. The no-argument Handler runs on the looper of
     * the thread that builds this helper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int currentPaddingTop = mRefreshView
                    .getPaddingTop();
            switch (msg.what) {
                case MESSAGE_RESTORE_POS:
                    if (currentPaddingTop > mRefreshOriginalTopPadding) {

                        updateHeaderPadding(Math.max(currentPaddingTop - 10,
                                mRefreshOriginalTopPadding));
                        sendEmptyMessageDelayed(MESSAGE_RESTORE_POS, 50);
                    }
                    break;
                case MESSAGE_RESTORE_REFRESHING:
                    if (currentPaddingTop > mRefreshOriginalTopPadding
                            + mRefreshViewHeight) {
                        updateHeaderPadding(Math.max(currentPaddingTop - 20,
                                mRefreshOriginalTopPadding + mRefreshViewHeight));
                        sendEmptyMessageDelayed(MESSAGE_RESTORE_REFRESHING, 20);
                    }
                    break;
            }
        }
    };

    private boolean enableRefresh = true;

    public void enableRefresh(boolean isEnable) {
        enableRefresh = isEnable;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (enableRefresh) {
            // Any new touch cancels a pending step-back, so the finger alone controls the padding.
            mHandler.removeMessages(MESSAGE_RESTORE_POS);
            mHandler.removeMessages(MESSAGE_RESTORE_REFRESHING);
            final int y;
            // When samples are batched, the oldest one is used, so the start-of-pull check sees
            // where this batch of movement began.
            if (event.getHistorySize() > 0) {
                y = (int) event.getHistoricalY(0);
            } else {
                y = (int) event.getY();
            }
            boolean enablePull = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mRefreshState == RELEASE_TO_REFRESH) {
                        onRefresh();
                        moveToState(REFRESHING);
                    } else if (mRefreshState != REFRESHING) {
                        moveToState(IDEL);
                    }
                    mConsumeEvent = false;
                    mLastMotionY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mLastMotionY < 0) {
                        mLastMotionY = y;
                    }
                    // A pull starts only when the header sits at the top of the list, with its
                    // bottom at least its own height, and the finger is more than half a header
                    // height below the reference. While idle the reference is not advanced, so the
                    // distance counts from the down point. Example: a header of 60 needs more than
                    // 30 px.
                    if (mRefreshView.getBottom() >= mRefreshView.getHeight()
                            && mRefreshState == IDEL
                            && (y - mLastMotionY) > mRefreshViewHeight / 2) {
                        moveToState(PULL_TO_REFRESH);
                    }

                    long eventDownTime = event.getDownTime();
                    long currentTime = SystemClock.uptimeMillis();
                    long deltaTime = currentTime - eventDownTime;

                    // A slow press enables release; a quick flick only shows the pull state.
                    if (deltaTime > DELTA_TIME_ENABLE_SYNC) {
                        enablePull = true;
                    }
                    if (mRefreshState != IDEL) {
                        applyHeaderPadding(event);
                        updateRefreshState(enablePull);
                    }
                    break;
            }
        }
        // Always returns false, so the list still handles every event itself.
        return false;
    }

    /**
     * Each batched sample is applied as a delta from the previous reference, then the current Y,
     * so the padding follows the whole path. mLastMotionY ends at the current Y, which makes the
     * next move's deltas start from here.
     */
    private void applyHeaderPadding(MotionEvent ev) {

        final int pointerCount = ev.getHistorySize();

        for (int p = 0; p < pointerCount; p++) {
            if (mRefreshState != IDEL) {
                int historicalY = (int) ev.getHistoricalY(p);
                int yDiff = historicalY - mLastMotionY;
                applyTopPadding(yDiff);
                mLastMotionY = historicalY;
            }
        }
        applyTopPadding((int) (ev.getY() - mLastMotionY));
        mLastMotionY = (int) ev.getY();
    }

    private void applyTopPadding(int yDiff) {
        int topPadding = 0;
        if (yDiff > 0) {
            // Since the padding always exceeds itself minus 20, this reduces to padding above
            // natural. While refreshing, a downward pull is therefore ignored unless the header is
            // at its natural padding. Example: natural 10 and current 30 give max(10, 10) = 10,
            // and 30 > 10, so the method returns.
            if (mRefreshState == REFRESHING
                    && mRefreshView.getPaddingTop() > Math.max(
                    mRefreshView.getPaddingTop() - 20, mRefreshOriginalTopPadding)) {
                return;
            }
            mConsumeEvent = true;
            // Downward moves are divided by 1.3 so the header lags the finger; a move of 26 adds
            // 20. Upward moves apply in full.
            topPadding = mRefreshView.getPaddingTop() + (int) (yDiff / 1.3);
        } else {// 小于0时，需要向上滚
            topPadding = mRefreshView.getPaddingTop() + yDiff;
        }
        // During a drag the padding never goes below its natural value, even though IDEL hides the
        // header with a negative padding.
        if (topPadding < mRefreshOriginalTopPadding) {
            topPadding = mRefreshOriginalTopPadding;
        }
        // In portrait the padding is capped at a third of the list height, so a list of 900 allows
        // at most 300. In landscape there is no cap.
        if (isPortrait() && topPadding > mList.getHeight() / 3) {
            topPadding = mList.getHeight() / 3;
        }
        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding,
                mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
    }

    private void updateHeaderPadding(int topPadding) {
        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding,
                mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
    }

    /**
     * 重置
     */
    private void resetHeaderPadding() {
        updateHeaderPadding(mRefreshOriginalTopPadding);
    }

    /**
     * Gives an unattached view its height. Default params of FILL_PARENT by WRAP_CONTENT are used
     * when it has none. The width spec comes from a parent size of 0. The height is exact when the
     * params give a positive value, otherwise unspecified so the view takes its content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void updateRefreshState(boolean enablePull) {
        if (mRefreshState != REFRESHING) {
            // Release is armed once the header's bottom reaches 1.25 times its height and the
            // press is slow enough; a height of 60 needs a bottom of at least 75. Otherwise the
            // state falls back to pull. Drags never change the REFRESHING state.
            if ((mRefreshView.getBottom() >= 1.25 * mRefreshViewHeight)
                    && enablePull) { // 基本完全显示出来
                if (mRefreshState != RELEASE_TO_REFRESH) {
                    moveToState(RELEASE_TO_REFRESH);
                }
            } else if (mRefreshState != PULL_TO_REFRESH) {
                moveToState(PULL_TO_REFRESH);
            }
        }
    }

    /**
     * Asking for the current state does nothing, so repeated moves do not restart the arrow
     * animation or reset the text. Unknown values are ignored.
     */
    public void moveToState(int state) {
        if (mRefreshState != state) {
            switch (state) {
                case PULL_TO_REFRESH:
                    mRefreshViewImage.setVisibility(View.VISIBLE);
                    mPullRefreshViewImage.setVisibility(View.GONE);
                    mRefreshViewText.setText(mPullTextResId);
                    mRefreshViewImage.clearAnimation();
                    mRefreshViewImage.startAnimation(mReverseFlipAnimation);
                    // The last-updated time comes from the provider when one is set, otherwise
                    // from the application's user meta.
                    if (mOnGetLastUpdateProvider == null) {
                        final YNoteApplication mYNote = YNoteApplication.getInstance();
                        setLastUpdated(StringUtils.getLastSyncTime(mYNote.getDataSource().getUserMeta().getLastSynceTime()));
                    } else {
                        setLastUpdated(StringUtils.getLastSyncTime(mOnGetLastUpdateProvider.getLastUpdateTime()));
                    }
                    mRefreshState = PULL_TO_REFRESH;
                    break;
                case RELEASE_TO_REFRESH:
                    mRefreshViewImage.setVisibility(View.VISIBLE);
                    mPullRefreshViewImage.setVisibility(View.INVISIBLE);
                    mRefreshViewText.setText(mReleaseTextResId);
                    mRefreshViewImage.clearAnimation();
                    mRefreshViewImage.startAnimation(mFlipAnimation);
                    mRefreshState = RELEASE_TO_REFRESH;
                    break;
                case REFRESHING:
                    // The header snaps to its natural padding, so it stays shown at full size
                    // during the refresh.
                    updateHeaderPadding(mRefreshOriginalTopPadding);
                    mRefreshViewImage.clearAnimation();
                    mRefreshViewImage.setVisibility(View.GONE);
                    mPullRefreshViewImage.setVisibility(View.VISIBLE);
                    mRefreshViewText.setText(mRefreshTextResId);
                    mRefreshState = REFRESHING;
                    break;
                case IDEL:
                    mRefreshState = IDEL;
                    updateHeaderPadding(-(mRefreshViewHeight + mRefreshOriginalTopPadding));
                    break;
            }
        }
    }

    public void onRefresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public void onRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onRefreshComplete();
    }


    @Override
    public void onRefreshComplete() {
        // Acts only when the helper is not idle. It then hides the header and moves the list back
        // to its first position.
        if (mRefreshState != IDEL) {
            moveToState(IDEL);
            mList.setSelection(0);
            mList.scrollTo(0, 0);
        }
    }

    /**
     * The new resource ids take effect the next time a state is entered; text already on screen
     * stays as it is.
     */
    public void setNoticeText(int pull, int release, int refresh) {
        mPullTextResId = pull;
        mReleaseTextResId = release;
        mRefreshTextResId = refresh;
    }

    public void setOnGetLastUpdateProvider(OnGetLastUpdateProvider lastUpdateProvider) {
        this.mOnGetLastUpdateProvider = lastUpdateProvider;
    }

    public boolean isPortrait() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Supplies the time passed to StringUtils.getLastSyncTime in place of the application's last
     * sync time.
     */
    public interface OnGetLastUpdateProvider {
        public long getLastUpdateTime();
    }

}
