// Stands in for the PageControl of jasonfry's android-tools (not in any registry): one dot per page,
// the current page's dot drawn light, the others grey.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {
	
	private int mPageCount = 0;
	private int mCurrentPage = 0;
	private float mRadius;	// 圆点半径
	private float mSpacing;	// 圆点间距
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mSpacing = 12 * density;
	}
	
	public void setPageCount(int pageCount){
		mPageCount = pageCount;
		requestLayout();
		invalidate();
	}
	
	public void setCurrentPage(int currentPage){
		mCurrentPage = currentPage;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mPageCount * mSpacing) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float x = (getWidth() - (mPageCount - 1) * mSpacing) / 2;
		float y = getHeight() / 2f;
		for(int i = 0; i < mPageCount; i++){
			mPaint.setColor(i == mCurrentPage ? 0xFFFFFFFF : 0xFF808080);
			canvas.drawCircle(x + i * mSpacing, y, mRadius, mPaint);
		}
	}
}
