/*
 * An AdapterView that shows every item of its adapter as a child, side by side in one row, and
 * scrolls them horizontally with drag and fling. Measuring and layout both call fillChildren,
 * which rebuilds the children from the adapter only after setAdapter or a data change has set
 * mDataChanged. onMeasure sums the children's widths into mContentWidth. maxScroll derives the
 * scroll limit from that sum, and the drag, fling, layout and computeScroll steps all clamp to it.
 * A GestureDetector sees every touch in dispatchTouchEvent and turns a tap into an item click.
 */
package com.yang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays all items of its adapter out in one horizontally scrollable row. A tap on an item calls the
 * OnItemClickListener with the adapter's item id.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children; fillChildren clears it, and the
	 * observer and setAdapter set it again.
	 */
	private boolean mDataChanged = true;
	/**
	 * Sum of the children's measured widths from the last onMeasure; maxScroll depends on it.
	 */
	private int mContentWidth;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown makes the detector report the rest of the gesture,
				// and a touch stops any running fling.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so adding it to scrollX makes
				// the content follow the finger. The result stays within 0..maxScroll.
				scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a swipe to the left has a negative velocity but
				// must raise scrollX. The fling is bounded to 0..maxScroll.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adds the scroll offset to map the tap into content coordinates, where the
				// children's hit rects lie.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY() + getScrollY();
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						if (getOnItemClickListener() != null) {
							// The child index is used as the adapter position, which holds because
							// fillChildren adds one child per item in adapter order.
							getOnItemClickListener().onItemClick(HorizontalListView.this, child, i,
									mAdapter.getItemId(i));
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter's observer is removed so its data changes no longer rebuild this
			// view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Old children are dropped and the scroll goes back to the start, so the new adapter's
		// first item shows at the left.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	// Asks the adapter for every item again, handing each its old view to reuse.
	private void fillChildren() {
		if (!mDataChanged)
			return;
		mDataChanged = false;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] views = new View[count];
		for (int i = 0; i < count; i++) {
			// Views are gathered before any child is removed, so each item gets the child at its
			// own index as a view to reuse.
			View old = i < getChildCount() ? getChildAt(i) : null;
			views[i] = mAdapter.getView(i, old, this);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			LayoutParams lp = views[i].getLayoutParams();
			if (lp == null) {
				// Views without layout params get WRAP_CONTENT width and MATCH_PARENT height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(views[i], -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int innerHeight = heightSize - getPaddingTop() - getPaddingBottom();
		int maxHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Unless a fixed width is set, each child is measured without a width limit, so it
			// takes its natural width.
			int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hs;
			if (lp.height > 0) {
				hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
				hs = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
			} else {
				hs = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
			}
			child.measure(ws, hs);
			mContentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// With an unspecified height this is the tallest child plus padding; EXACTLY uses the
		// given size and AT_MOST caps the value at it.
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillChildren();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			// Children are placed left to right with no gap, starting at the left padding.
			left += child.getMeasuredWidth();
		}
		// If the content got narrower, the scroll is pulled back so no blank space is left past
		// the last item.
		if (getScrollX() > maxScroll()) {
			scrollTo(maxScroll(), 0);
		}
	}

	private int maxScroll() {
		// Example: 900 px of content with no padding in a 400 px view gives 500; content narrower
		// than the view gives 0.
		return Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	private int clampScroll(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		// Advances a running fling by one frame and asks for another redraw until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clampScroll(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, including those a child consumes, and the event counts as
		// handled if either side handled it.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}
}
