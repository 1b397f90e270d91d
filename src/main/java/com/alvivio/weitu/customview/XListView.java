/*
 * init inflates the header and footer, adds them as non-selectable rows, enables the header,
 * disables the footer, and registers the list as its own scroll listener. Refresh and load-more
 * each set a busy flag and change the hint before calling the listener. The caller must end them
 * with stopRefresh and stopLoadMore, or further taps and scrolls are ignored. Replacing the scroll
 * listener stops automatic loading at the end of the list.
 */
package com.alvivio.weitu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivio.weitu.R;

/**
 * A ListView with a refresh header and a "load more" footer. The header is always the first
 * row (callers subtract 1 from click positions); it shows only when pull refresh is enabled,
 * and a tap on it asks for a refresh. The footer shows when pull load is enabled; a tap on it,
 * or scrolling to the end of the list, asks for more until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Null until setXListViewListener; while null, taps and scrolls trigger nothing.
	 */
	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	/**
	 * Gates startLoadMore; changed only through setPullLoadEnable.
	 */
	private boolean pullLoadEnable;
	/**
	 * True from startLoadMore until stopLoadMore, so only one load request is in flight at a time.
	 */
	private boolean pullLoading;
	private boolean pullRefreshing;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pullRefreshing && listener != null) {
					pullRefreshing = true;
					headerHint.setText("正在刷新...");
					listener.onRefresh();
				}
			}
		});
		// Added as not selectable. The row still occupies position 0 even when its content is
		// hidden, so click positions are shifted by one.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Both run after the views exist, since they toggle headerContent and footerContent.
		setPullRefreshEnable(true);
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		// Hides only the content; the header row itself stays in the list.
		headerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Disabling also clears a pending load, so re-enabling starts from the idle footer
			// text.
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		pullRefreshing = false;
		headerHint.setText("刷新");
	}

	public void stopLoadMore() {
		pullLoading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	private void startLoadMore() {
		if (pullLoadEnable && !pullLoading && listener != null) {
			pullLoading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText("加载中...");
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once a scroll by the user comes to rest with the footer in sight, load more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so the last visible position equals count -
			// 1 only when the footer row is on screen; e.g. 20 items make count 22, and the check
			// is against 21.
			startLoadMore();
		}
	}

	/**
	 * Required by the interface; only the idle state in onScrollStateChanged is acted on.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
