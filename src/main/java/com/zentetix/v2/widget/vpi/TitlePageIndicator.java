package com.zentetix.v2.widget.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A strip of page titles over a ViewPager: the current page's title in the middle, its neighbours
 * left and right of it, a footer line along the bottom and, with the Triangle style, a small
 * triangle (or with Underline a bar) under the current title. A tap left or right of the middle
 * title goes to the previous or next page.
 */
public class TitlePageIndicator extends PagerIndicator {

	/** What is drawn under the current title. */
	public enum IndicatorStyle {
		None, Triangle, Underline
	}

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final Rect mBounds = new Rect();

	private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.None;
	private float mFooterIndicatorHeight;
	private float mFooterLineHeight;
	private final float mDensity;
	private final float mTitlePadding;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTitlePadding = 12 * mDensity;
		mTextPaint.setTextSize(15 * mDensity);
		mTextPaint.setColor(0xFFFFFFFF);
		mFooterPaint.setStyle(Paint.Style.FILL);
		mFooterPaint.setColor(0xFF33B5E5);
		mIndicatorPaint.setStyle(Paint.Style.FILL);
		mIndicatorPaint.setColor(0xFF33B5E5);
		mFooterIndicatorHeight = 4 * mDensity;
		mFooterLineHeight = 2 * mDensity;
	}

	// ------------------------------------------------------------------ looks

	public void setFooterIndicatorStyle(IndicatorStyle style) {
		mFooterIndicatorStyle = style == null ? IndicatorStyle.None : style;
		invalidate();
	}

	public void setFooterIndicatorHeight(float height) {
		mFooterIndicatorHeight = height;
		requestLayout();
		invalidate();
	}

	public void setFooterLineHeight(float height) {
		mFooterLineHeight = height;
		requestLayout();
		invalidate();
	}

	public void setFooterColor(int color) {
		mFooterPaint.setColor(color);
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	// ------------------------------------------------------------------ PageIndicator

	// ------------------------------------------------------------------ titles, measure, draw

	private String getTitle(int position) {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		CharSequence title = adapter == null ? null : adapter.getPageTitle(position);
		return title == null ? "" : title.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTextPaint.getTextBounds("Ag", 0, 2, mBounds);
		int wanted = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + mBounds.height() + 2 * mTitlePadding
				+ mFooterLineHeight + (mFooterIndicatorStyle == IndicatorStyle.None ? 0 : mFooterIndicatorHeight));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		int current = Math.min(Math.max(mCurrentPage, 0), count - 1);
		int width = getWidth();
		int height = getHeight();
		float footerTop = height - getPaddingBottom() - mFooterLineHeight;
		float baseline = footerTop - (mFooterIndicatorStyle == IndicatorStyle.None ? 0 : mFooterIndicatorHeight) - mTitlePadding;
		float centre = width / 2f;

		// The current title centred, its neighbours at the edges.
		String title = getTitle(current);
		canvas.drawText(title, centre - mTextPaint.measureText(title) / 2f, baseline, mTextPaint);
		if (current > 0) {
			canvas.drawText(getTitle(current - 1), getPaddingLeft() + mTitlePadding, baseline, mTextPaint);
		}
		if (current < count - 1) {
			String next = getTitle(current + 1);
			canvas.drawText(next, width - getPaddingRight() - mTitlePadding - mTextPaint.measureText(next), baseline, mTextPaint);
		}

		canvas.drawRect(0, footerTop, width, footerTop + mFooterLineHeight, mFooterPaint);
		if (mFooterIndicatorStyle == IndicatorStyle.Triangle) {
			mPath.reset();
			mPath.moveTo(centre, footerTop - mFooterIndicatorHeight);
			mPath.lineTo(centre + mFooterIndicatorHeight, footerTop);
			mPath.lineTo(centre - mFooterIndicatorHeight, footerTop);
			mPath.close();
			canvas.drawPath(mPath, mIndicatorPaint);
		} else if (mFooterIndicatorStyle == IndicatorStyle.Underline) {
			float half = mTextPaint.measureText(title) / 2f + mTitlePadding;
			canvas.drawRect(centre - half, footerTop - mFooterIndicatorHeight, centre + half, footerTop, mIndicatorPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewPager == null || getPageCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float third = getWidth() / 3f;
			if (event.getX() < third && mCurrentPage > 0) {
				setCurrentItem(mCurrentPage - 1);
			} else if (event.getX() > 2 * third && mCurrentPage < getPageCount() - 1) {
				setCurrentItem(mCurrentPage + 1);
			}
		}
		return true;
	}
}
