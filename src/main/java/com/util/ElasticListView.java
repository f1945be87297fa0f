/*
 * Adds a pull-down header to a ListView. The header is measured once and hidden by a negative top
 * padding of its own height; onTouchEvent turns downward drags from the top of the list into
 * padding and one of four states, and setState syncs arrow, spinner, text and padding with the
 * state. Only onRefreshComplete leaves REFRESHING.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView。拉过头部高度后松开即调用onRefresh，直到onRefreshComplete才收起头部。
 */
public class ElasticListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// the header moves a third of the finger's way
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured unbounded in the constructor, before any layout, since the view has no laid-out
	 * height yet.
	 */
	private int headHeight;
	private int state = DONE;
	private int startY;
	/**
	 * True while the current gesture began at, or has since reached, the top of the list, so drags
	 * further down never pull the header.
	 */
	private boolean recording;
	private OnRefreshListener refreshListener;

	public ElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.mylistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// not selectable, so a click on it never reaches the item listener
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		lastUpdatedTextView.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, or during a refresh, events go straight to the ListView.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = getFirstVisiblePosition() == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					// Restarting startY when the list first reaches the top mid-gesture makes the
					// pull count from there, not from where the finger went down.
					startY = y;
				}
				if (recording) {
					// Example: with headHeight 60, a 240 px drag gives pull 80, so the state is
					// RELEASE_TO_REFRESH and the top padding 20; a 90 px drag gives pull 30,
					// PULL_TO_REFRESH and padding -30.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancel is treated like a lift, so a cancelled drag past the threshold also starts
			// a refresh.
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				break;
			}
		}
		// Every event still reaches the ListView, so it keeps scrolling and handling taps.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setImageResource(newState == RELEASE_TO_REFRESH ? R.drawable.arrow_up : R.drawable.arrow_down);
		if (newState == RELEASE_TO_REFRESH) {
			tipsTextView.setText("松开刷新");
		} else if (newState == REFRESHING) {
			tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText("下拉刷新");
			if (newState == DONE) {
				headView.setPadding(0, -headHeight, 0, 0);
			}
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
