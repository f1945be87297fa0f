// Stands in for the SwipeView of jasonfry's android-tools (not in any registry): a horizontal pager whose
// pages fill its width and snap into place, telling its PageControl the page count and the current page.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {
	
	private LinearLayout mContainer;	// 页面容器
	private PageControl mPageControl;
	private int mCurrentPage = 0;
	
	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(mContainer, -1, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public LinearLayout getChildContainer(){
		return mContainer;
	}
	
	/**
	 * Adds one page; onMeasure gives it the pager's width.
	 */
	@Override
	public void addView(View page){
		mContainer.addView(page, new LinearLayout.LayoutParams(
				getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Shows the first page and sets the dots to the pages added so far.
	 */
	public void setPageControl(PageControl pageControl){
		mPageControl = pageControl;
		mPageControl.setPageCount(mContainer.getChildCount());
		mCurrentPage = 0;
		scrollTo(0, 0);
		mPageControl.setCurrentPage(0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for(int i = 0; i < mContainer.getChildCount(); i++){
			mContainer.getChildAt(i).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// 松手后停到最近的一页：滑过四分之一页即翻页
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0){
			int delta = getScrollX() - mCurrentPage * getWidth();
			int page = mCurrentPage;
			if(delta > getWidth() / 4){
				page++;
			}else if(delta < -getWidth() / 4){
				page--;
			}
			page = Math.max(0, Math.min(page, mContainer.getChildCount() - 1));
			mCurrentPage = page;
			smoothScrollTo(page * getWidth(), 0);
			if(mPageControl != null){
				mPageControl.setCurrentPage(page);
			}
		}
		return handled;
	}
}
