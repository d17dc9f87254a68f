/*
 * A ListView with a pull-down header whose states (PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING, IDEL) are driven by touch events. onTouchEvent tracks the drag, and calcPullProgress
 * turns the distance into a 0 to 100 percentage shown on the circular progress. updateRefreshState
 * picks the pull or release state from that percentage, while applyHeaderPadding grows the header
 * by changing its top padding. Lifting the finger in release state enters REFRESHING and notifies
 * the listener, which must later call onRefreshComplete to hide the header again. moveToState
 * makes every widget and padding change that belongs to the state it enters.
 */
package com.youdao.note.ui.pulltorefresh.group;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.note.ui.CircleProgressBar;
import com.youdao.note.yz.R;

public class PullToRefreshListView extends ListView {
	/**
	 * Y of the first move in the current gesture; -1 means no move has been seen yet, and up and
	 * cancel reset it.
	 */
	private int firstTouchY = -1;
	private boolean enableRefresh = true;
	private int pullPercent = 0;
	private OnRefreshListener mOnRefreshListener;
	private CircleProgressBar mPullProgress;

	private LayoutInflater mInflater;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	/**
	 * Measured once in init with an unspecified height; used as the full header height in the
	 * thresholds, the progress formula and the padding.
	 */
	private int mRefreshViewHeight;
	private int mRefreshOriginalTopPadding;
	private int mRefreshState;
	private RotateAnimation mFlipAnimation;

	private RotateAnimation mReverseFlipAnimation;
	private LinearLayout mRefreshView;
	/**
	 * Y last used as the base for padding deltas; -1 between gestures.
	 */
	private int mLastMotionY;
	private static final String TAG = "PullToRefreshListView";
	private static final int MESSAGE_RESTORE_POS = 0;
	private static final int MESSAGE_RESTORE_REFRESHING = 1;
	public static final int PULL_TO_REFRESH = 2;
	public static final int RELEASE_TO_REFRESH = 3;
	public static final int REFRESHING = 4;
	public static final int IDEL = 5;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Both arrow animations rotate about the view centre over 250 ms and keep their end angle,
		// so the arrow stays flipped until the next state change.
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
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRefreshView = (LinearLayout) mInflater.inflate(R.layout.group_list_pull_to_refresh_header, this, false);
		mRefreshView.setVisibility(View.GONE);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.group_pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_arrow);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.refresh_progress);
		mPullProgress = (CircleProgressBar) mRefreshView.findViewById(R.id.pull_progress);
		// Saved before any padding change so that clamping and hiding can return to it.
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshState = PULL_TO_REFRESH;
		addHeaderView(mRefreshView);
		// The header has not been laid out yet, so it is measured by hand to get the height the
		// thresholds need.
		measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setLastUpdated(CharSequence dateStr) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (enableRefresh) {
			// When the event batches samples, the oldest historical Y is used instead of the
			// current one.
			int y = event.getHistorySize() > 0 ? (int) event.getHistoricalY(0) : (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
				// Lifting in release state starts a refresh; any other state except REFRESHING
				// collapses the header.
				if (mRefreshState == RELEASE_TO_REFRESH) {
					moveToState(REFRESHING);
					onRefresh();
				} else {
					if (mRefreshState != REFRESHING) {
						moveToState(IDEL);
					}
				}
				mLastMotionY = -1;
				firstTouchY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag never starts a refresh. It only collapses the header.
				if (mRefreshState != REFRESHING) {
					moveToState(IDEL);
				}
				mLastMotionY = -1;
				firstTouchY = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastMotionY < 0) {
					mLastMotionY = y;
				}
				// The first move records the start point for the progress and shows the header,
				// which init left hidden.
				if (firstTouchY < 0) {
					firstTouchY = y;
					mRefreshView.setVisibility(View.VISIBLE);
				}
				// From IDEL, pulling resumes only once the header's bottom is at least its height
				// and the finger is more than half the header height past mLastMotionY.
				if (mRefreshView.getBottom() >= mRefreshView.getHeight() && mRefreshState == IDEL
						&& y - mLastMotionY > mRefreshViewHeight / 2) {
					moveToState(PULL_TO_REFRESH);
				}
				boolean pullOnScreen = true;
				// Progress is recomputed on every move, even when idle, so the circle keeps
				// following the drag.
				pullPercent = calcPullProgress(y);
				mPullProgress.setProgressNotInUiThread(pullPercent);
				// Padding and state change only outside IDEL; mLastMotionY advances only here, so
				// in IDEL it stays at the gesture start.
				if (mRefreshState != IDEL && pullPercent <= 100) {
					applyHeaderPadding(event);
					updateRefreshState(pullOnScreen);
				}
				break;
			default:
				break;
			}
			// ListView still handles the event, so normal scrolling goes on under the header
			// logic.
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Does nothing when already in the target state; each case sets the header widgets and then
	 * records the new state.
	 */
	public void moveToState(int state) {
		if (mRefreshState != state) {
			switch (state) {
			case PULL_TO_REFRESH:
				mRefreshViewImage.setVisibility(View.VISIBLE);
				mPullProgress.setVisibility(View.VISIBLE);
				mRefreshViewProgress.setVisibility(View.GONE);
				mRefreshViewText.setText(R.string.group_pull_to_refresh);
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.startAnimation(mReverseFlipAnimation);
				mRefreshState = PULL_TO_REFRESH;
				break;
			case RELEASE_TO_REFRESH:
				mRefreshViewProgress.setVisibility(View.GONE);
				mRefreshViewImage.setVisibility(View.VISIBLE);
				mRefreshViewText.setText(R.string.group_release_to_refresh);
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.startAnimation(mFlipAnimation);
				mRefreshState = RELEASE_TO_REFRESH;
				break;
			case REFRESHING:
				// A top padding equal to the header height keeps the header and spinner in view
				// while refreshing.
				updateHeaderPadding(mRefreshViewHeight);
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.setVisibility(View.GONE);
				mRefreshViewProgress.setVisibility(View.VISIBLE);
				mPullProgress.setVisibility(View.GONE);
				mRefreshViewText.setText(R.string.group_refreshing);
				mRefreshState = REFRESHING;
				break;
			case IDEL:
				mRefreshViewProgress.setVisibility(View.GONE);
				mRefreshState = IDEL;
				// A negative padding of the header height plus the original padding pushes the
				// header out of view; for example, a height of 80 and an original of 10 give -90.
				updateHeaderPadding(-(mRefreshViewHeight + mRefreshOriginalTopPadding));
				break;
			}
		}
	}

	/**
	 * Reaching 100 percent arms release, and anything lower returns to pull; REFRESHING is left
	 * alone so a drag cannot leave it.
	 */
	private void updateRefreshState(boolean pulledOnScreen) {
		if (mRefreshState == REFRESHING) {
			return;
		}
		if (pullPercent >= 100 && pulledOnScreen) {
			if (mRefreshState != RELEASE_TO_REFRESH) {
				moveToState(RELEASE_TO_REFRESH);
			}
		} else {
			if (mRefreshState != PULL_TO_REFRESH) {
				moveToState(PULL_TO_REFRESH);
			}
		}
	}

	/**
	 * Applies the real padding to the header view based on the touch data from onTouchEvent.
	 * 
	 * @param ev
	 *            MotionEvent being handled by onTouchEvent.
	 */
	private void applyHeaderPadding(MotionEvent ev) {
		// Replays each historical sample as its own delta so the padding follows the whole path of
		// the move, and stops if the state has become IDEL.
		int pointerCount = ev.getHistorySize();
		for (int p = 0; p < pointerCount; p++) {
			if (mRefreshState == IDEL) {
				break;
			}
			int historicalY = (int) ev.getHistoricalY(p);
			int yDiff = historicalY - mLastMotionY;
			applyTopPadding(yDiff);
			mLastMotionY = historicalY;
		}
		// The current position is applied last and becomes the base for the next event.
		applyTopPadding((int) (ev.getY() - mLastMotionY));
		mLastMotionY = (int) ev.getY();
	}

	private void applyTopPadding(int yDiff) {
		int topPadding = 0;
		if (yDiff > 0) {
			if (mRefreshState == REFRESHING && mRefreshView.getPaddingTop() > Math.max(mRefreshView.getPaddingTop() - 20, mRefreshOriginalTopPadding)) {
				return;
			}
			// Downward drags are damped by 1.3, so 13 px of finger travel add 10 px of padding;
			// upward drags apply in full.
			topPadding = mRefreshView.getPaddingTop() + (int) (yDiff / 1.3);
		} else {
			topPadding = mRefreshView.getPaddingTop() + yDiff;
		}
		// Padding never drops below the original, and in portrait it never exceeds a third of the
		// list height, for example 300 for a 900 px list.
		if (topPadding < mRefreshOriginalTopPadding) {
			topPadding = mRefreshOriginalTopPadding;
		}
		if (isPortrait() && topPadding > getHeight() / 3) {
			topPadding = getHeight() / 3;
		}
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}

	private void updateHeaderPadding(int topPadding) {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}

	/**
	 * Width uses size 0 with the layout width; a positive layout height is measured exactly,
	 * otherwise unspecified so the header reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * The listener is optional; without one the header stays in REFRESHING until onRefreshComplete
	 * is called.
	 */
	public void onRefresh() {
		Log.d(TAG, "onRefresh");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Resets the list to a normal state after a refresh.
	 * 
	 * @param lastUpdated Last updated at.
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Resets the list to a normal state after a refresh.
	 */
	public void onRefreshComplete() {
		// Collapses the header and scrolls to the top only when not already idle, so repeated
		// calls do nothing.
		if (mRefreshState != IDEL) {
			moveToState(IDEL);
			setSelection(0);
			scrollTo(0, 0);
		}
	}

	/**
	 * Simple interface for a listener to be called when a refresh occurs.
	 * When the refresh occurs, in should call {@link PullToRefreshListView#onRefreshComplete()} when done.
	 */
	public interface OnRefreshListener {

		/**
		 * Called when the list should be refreshed.
		 * <p>
		 * A call to {@link PullToRefreshListView#onRefreshComplete()} is expected to indicate that the refresh has completed.
		 */
		public void onRefresh();
	}

	/*
	 * Calculate the pulling progress.
	 * Only reflects the pulling progress since pull-to-refresh start to move.
	 * 
	 *  @return Pulling percentage.
	 */
	private int calcPullProgress(int y) {
		// After a dead zone of half the header height, another 80 percent of the height reads as
		// 100. Example: with height 100, first 200 and y 300, (300-50-200)*100/100 gives 50, and
		// times 1.25 gives 62.
		int ret = (int) ((y - mRefreshViewHeight / 2 - firstTouchY) * 100 / mRefreshViewHeight * 1.25);
		if (ret < 0) {
			ret = 0;
		} else if (ret > 100) {
			ret = 100;
		}

		return ret;
	}

	/**
	 * Returns current orientation.
	 * 
	 * @return True if portrait.
	 */
	public boolean isPortrait() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
}
