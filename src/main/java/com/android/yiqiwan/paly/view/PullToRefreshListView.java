package com.android.yiqiwan.paly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.yiqiwan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * Refresh: while the list is at its top, dragging down shows the header (pull_to_refresh_head);
 * once a third of the drag passes the header's height, releasing calls
 * OnRefreshListener.onRefresh() and the header stays until onRefreshComplete().
 * <p>
 * Load more (after setLoadMoreEnable(true)): the footer (pull_to_refresh_foot) is the last row;
 * when scrolling stops with it in view, OnLoadMoreListener.onLoadMore() is called once, until
 * onLoadMoreComplete(). setDataNull(true) says there is no more data: no more loads, until
 * setDataNull(false).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** The drag is divided by this before it moves the header. */
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private final View headView;
	private final TextView tipsTextView;
	private final TextView lastUpdatedTextView;
	private final ProgressBar headProgressBar;
	private final int headHeight;
	private final View footView;
	private final TextView footTextView;
	private final ProgressBar footProgressBar;

	private int state = DONE;
	/** Whether the current touch gesture began (or reached) the top of the list, and where. */
	private boolean recording;
	private float startY;
	private boolean loadMoreEnable;
	private boolean loadingMore;
	private boolean dataNull;
	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measured by hand with UNSPECIFIED because no layout pass has run yet in the constructor,
		// and headHeight is needed right away.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the header's height hides it above the list. A padding
		// of pull - headHeight brings it down as the drag grows.
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a row that cannot be selected, yet it is position 0, so it counts in getCount()
		// and in every position.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pull_to_refresh_foot, this, false);
		footTextView = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Shows (true) or removes (false) the load-more footer.
	 */
	public void setLoadMoreEnable(boolean enable) {
		// Guarded so the footer is never added twice or removed when it is absent.
		if (enable && !loadMoreEnable) {
			addFooterView(footView, null, false);
		} else if (!enable && loadMoreEnable) {
			removeFooterView(footView);
		}
		loadMoreEnable = enable;
		updateFoot();
	}

	/**
	 * true: there is no more data to load; false: there may be.
	 */
	public void setDataNull(boolean dataNull) {
		this.dataNull = dataNull;
		updateFoot();
	}

	/**
	 * Hides the header; after a refresh it also shows the time of this update.
	 */
	public void onRefreshComplete() {
		if (state == REFRESHING) {
			String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
			lastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_update, time));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
		}
		setState(DONE);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFoot();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list handles the event first, so the scroll stop at the end of a pull sees the pull
		// and starts no load-more.
		boolean handled = super.onTouchEvent(ev);
		// With no refresh listener the header never moves. During a refresh, touches are passed on
		// only, so no second refresh can start.
		if (onRefreshListener == null || state == REFRESHING) {
			return handled;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header, so this is true only when the list is at its very top.
			recording = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began mid-list and scrolled up to the top starts counting its pull
			// from here, not from where the finger went down.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				// The cast applies to the difference before the division, e.g. a 100.7 px drag
				// becomes 100, then 33. An upward drag gives 0 or less.
				int pull = (int) (ev.getY() - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only a finger lifted in the release state refreshes. A cancel, as when a parent
			// takes the touch, just hides the header.
			if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				onRefreshListener.onRefresh();
			} else {
				setState(DONE);
			}
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last row is the footer, since getCount() includes the header and footer. Loads wait
		// while a pull or refresh is under way. loadingMore holds off repeats until
		// onLoadMoreComplete().
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && loadMoreEnable
				&& !dataNull && !loadingMore && state == DONE && onLoadMoreListener != null) {
			loadingMore = true;
			updateFoot();
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case PULL_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Keeps the header fully shown until onRefreshComplete().
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			// DONE hides the header and its spinner.
			headView.setPadding(0, -headHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private void updateFoot() {
		// Loading wins over no-more, and no-more wins over more.
		footProgressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		if (loadingMore) {
			footTextView.setText(R.string.pull_to_refresh_load_label);
		} else if (dataNull) {
			footTextView.setText(R.string.pull_to_refresh_no_more_label);
		} else {
			footTextView.setText(R.string.pull_to_refresh_more_label);
		}
	}
}
