/*
 * A ListView with a zero-height text header for pull-to-refresh and a button footer for loading
 * more. onTouchEvent tracks a drag that starts while the first row is visible. During the drag it
 * grows the header to half the finger travel; on release it either starts a refresh or collapses
 * the header. Further pulls are ignored until the owner calls completeRefreshing. Footer taps go
 * to the OnExplainListener, and the two setFootView methods switch the footer between an enabled
 * and a disabled state.
 */
package com.ralritia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、底部可加载更多的列表
 */
public class RefreshableListView extends ListView {
	/**
	 * Compared against the header height, which is half the finger travel, so the finger has to
	 * move 120 layout pixels to reach it.
	 */
	private static final int REFRESH_HEIGHT = 60;				// 松开即刷新的下拉高度

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnExplainListener {
		void onExplain();
	}

	private TextView mHeaderView;
	private Button mFootView;
	private boolean mCanPullRefresh = false;
	private boolean mRefreshing = false;
	private float mDownY = -1;
	private OnRefreshListener mRefreshListener;
	private OnExplainListener mExplainListener;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header starts at height 0 so it is invisible until pulled; setHeaderHeight casts to
		// these AbsListView.LayoutParams, so they must stay in place.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so taps on the header are not treated as item selections; the
		// footer below is added the same way.
		addHeaderView(mHeaderView, null, false);
		mFootView = new Button(context);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExplainListener != null) {
					mExplainListener.onExplain();
				}
			}
		});
		addFooterView(mFootView, null, false);
	}

	public void setCanPullRefresh(boolean canPullRefresh) {
		mCanPullRefresh = canPullRefresh;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnExplainListener(OnExplainListener listener) {
		mExplainListener = listener;
	}

	public void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	/**
	 * Must be called once onRefresh's work ends, because mRefreshing stays true until then and
	 * onTouchEvent skips pull handling while it is set.
	 */
	public void completeRefreshing() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	// 还有更多数据：显示“更多”按钮
	public void setFootViewIsMore(String text, int count) {
		String more = text == null ? "更多" : text;
		// Example: a null text with count 3 gives "更多(3)", while a count of 0 or less shows just
		// the text.
		mFootView.setText(count > 0 ? more + "(" + count + ")" : more);
		mFootView.setEnabled(true);
	}

	// 数据已全部加载
	public void setFootViewIsOver() {
		mFootView.setText("已全部加载");
		mFootView.setEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanPullRefresh && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is armed only when the top row is visible; -1 means no pull is in
				// progress, and both the move and release cases check for it.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && ev.getY() > mDownY) {
					// Example: a drag from y=100 to y=250 gives a height of 75, which passes the
					// 60 threshold, so the label changes to the release hint.
					int height = (int) (ev.getY() - mDownY) / 2;
					setHeaderHeight(height);
					mHeaderView.setText(height >= REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like release, so an interrupted gesture cannot leave the
				// header stretched open.
				if (mDownY >= 0) {
					mDownY = -1;
					// Uses the height left by the last move; without a refresh listener the header
					// simply collapses, even past the threshold.
					if (mHeaderView.getLayoutParams().height >= REFRESH_HEIGHT && mRefreshListener != null) {
						mRefreshing = true;
						setHeaderHeight(REFRESH_HEIGHT);
						mHeaderView.setText("正在刷新...");
						mRefreshListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
			default:
				break;
			}
		}
		// The event is always passed on, so normal scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
