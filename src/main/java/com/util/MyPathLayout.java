/*
 * Draws a quadratic Bézier arc across the layout and moves an icon along it. The constructor reads
 * the line width, colour, dash flag and icon resource from XML attributes, then stacks a full-size
 * PathView under an ImageView pinned to the bottom-left corner. onLayout passes the icon's size to
 * PathView, which insets the curve's endpoints by half of it and fills a six-float control-point
 * array when the path is first built. startAnimation splits the run into segmentCount equal
 * segments, and the handler posts one message per segment. Each segment plays a TranslateAnimation
 * between two curve points, measured relative to the curve's start.
 */
package com.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnezo.poa.R;

public class MyPathLayout extends FrameLayout{

	//图标的宽度
	private int imageViewWidth = 0;
	//图标的高度
	private int imageViewHeight = 0;
	private PathView view = null;	
	/**
	 * Cached reference to PathView's array, fetched on the first segment animation.
	 */
	private float[] bezierPoint = null;
	private int segmentCount = 10;//动画分成几段
	private long segmentDuration = 100;//动画每段的时间段
	private ImageView imageView;
	
	private float strokeWidth = 0;
	private int paintColor = Color.BLUE;
	private boolean isDash = false;
	
	public MyPathLayout(Context context) {
		this(context, null);
	}
	
	public MyPathLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		int resourceID = 0;
		try {
			// If reading the attributes throws, resourceID stays 0 and the stroke fields keep
			// their initial values.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyPathLayout);
			resourceID = typedArray.getResourceId(R.styleable.MyPathLayout_animation_image, 0);
			strokeWidth = typedArray.getDimension(R.styleable.MyPathLayout_line_width, 0);
			// When the attribute is absent, the colour defaults to white, not to the field's
			// initial blue.
			paintColor = typedArray.getColor(R.styleable.MyPathLayout_line_color, Color.WHITE);
			isDash = typedArray.getBoolean(R.styleable.MyPathLayout_is_dash, false);
			typedArray.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//画线路的部分
		view = new PathView(context, strokeWidth, paintColor, isDash);		
		LayoutParams viewParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, viewParams);
		
		//飞机运动
		imageView = new ImageView(context);
		// A resource id of 0 means no image was given, so the plane_yellow drawable is used.
		imageView.setBackgroundResource(resourceID == 0 ? R.drawable.plane_yellow : resourceID);
		LayoutParams imageViewParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// At rest the icon's centre sits at (iconWidth/2, height - iconHeight/2), which is exactly
		// the curve's start point.
		imageViewParams.gravity = Gravity.LEFT | Gravity.BOTTOM; 
		addView(imageView, imageViewParams);
	}
	
	//开始移动动画
	public void startAnimation(long duration) {
		// Integer division: 1000 ms gives 100 ms per segment, and anything under segmentCount
		// gives 0.
		segmentDuration = duration / segmentCount;
		handler.sendEmptyMessage(1);
	}
	
	//设置画笔粗细
	public void setStrokeWidth(float strokeWidth){
		view.setStrokeWidth(strokeWidth);
	}
	
	//设置画笔颜色
	public void setPaintColor(int paintColor){
		view.setPaintColor(paintColor);
	}
	
	//设置虚实线
	public void setDash(boolean isDash){
		view.setDash(isDash);
	}
	
	//开始移动
	Handler handler = new Handler() {
		
		// Kept across messages so each message plays the next segment, and reset to 0 after the
		// last one.
		int segmentIndex = 0;
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// For example, segmentIndex = 3 gives the segment t = 0.3 to 0.4.
				float startPosition = (float)segmentIndex / segmentCount;
				float endPosition = (float)(segmentIndex + 1) / segmentCount;
				startSegmentAnimation(startPosition, endPosition, segmentDuration);
				++segmentIndex;
				// With 10 segments, the message for index 9 plays t = 0.9 to 1.0 and then ends the
				// chain.
				if (segmentIndex >= segmentCount) {
					segmentIndex = 0;
					handler.removeMessages(1);
				} else {
					// The next segment is posted one segment duration later, so the segments play
					// end to end.
					handler.sendEmptyMessageDelayed(1, segmentDuration);
				}
			}
		}
	};
	
	/**
	 * Evaluates the curve separately in x and y at both parameters, then subtracts the start
	 * point, because TranslateAnimation offsets are relative to the icon's rest position.
	 */
	private void startSegmentAnimation(float startPosition, float endPosition, long duration) {
		// This holds PathView's own array, not a copy. Its values are valid only after layout
		// has called setPadding; before that they are all 0.
		if (bezierPoint == null) {
			bezierPoint = view.getBezierPoints();
		}
		double beginX = bezier(bezierPoint[0], bezierPoint[2], bezierPoint[4], startPosition);
		double beginY = bezier(bezierPoint[1], bezierPoint[3], bezierPoint[5], startPosition);
		// At t = 0 the offset becomes (0, 0), so the icon stays where its layout placed it.
		beginX -= bezierPoint[0];
		beginY -= bezierPoint[1];

		double endX = bezier(bezierPoint[0], bezierPoint[2], bezierPoint[4], endPosition);
		double endY = bezier(bezierPoint[1], bezierPoint[3], bezierPoint[5], endPosition);
		endX -= bezierPoint[0];
		endY -= bezierPoint[1];
		
		Animation animation = new TranslateAnimation((float)beginX, (float)endX, (float)beginY, (float)endY);
		// Keeps the icon at the end point, which the next segment uses as its begin point.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		imageView.startAnimation(animation);
	}
	
	//移动到路线上的指定位置
	public void setPosition(float position) {
		// Clamps to [0, 1], so 1.5 becomes 1 and -0.2 becomes 0.
		float validPosition = Math.min(1, Math.max(0, position));
		// Equal begin and end values make the icon jump to that point and stay there.
		startSegmentAnimation(validPosition, validPosition, 100);
	}
	
	/**
	 * 二次贝塞尔曲线
	 * f(t) = (1-t)^2*A + 2*t*(1-t)*B + t^2*C
	 * 在t -> [0,1]内，曲线方程为
	 * f(0) = A, f(1) = C 
	 * 而B起了整个曲线的走势往某一方向偏移的作用，如果B在AC线段上，画出来就是一条直线
	 * 如果B与A、C不在一线上，就为一条曲线
	 */
	double bezier(double a, double b, double c, double t) {
		// Expanded form of the Bernstein formula. With a=0, b=10, c=20 and t=0.5: quad 0, linear
		// 20, result 10.
		double quadCoeff = c-2*b+a;
		double linearCoeff = (b-a)*2;
		double constTerm = a;
		return quadCoeff*t*t + linearCoeff*t + constTerm;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Must come first, because laying out the children fires PathView.onSizeChanged, which
		// sets the width and height that makePath reads.
		super.onLayout(changed, left, top, right, bottom);
		imageViewWidth = imageView.getWidth();
		imageViewHeight = imageView.getHeight();
		
		view.setPadding(imageViewWidth, imageViewHeight);
	}
	
	//绘制路线
	private static class PathView extends View {
		private float mHeight;
		private float mWidth;
		private Paint mPathPaint;
		private Path mPath;
		/**
		 * x of the control point, set to half the view width.
		 */
		private float mx;
		private float paddingHorizon;
		private float paddingVertical;
		
		/**
		 * 8 px dashes with 2 px gaps, phase 1.
		 */
		private PathEffect pathEffect = new DashPathEffect(new float[]{8, 2}, 1);
		private boolean isDash = false;
		
		/**
		 * Holds start x,y, control x,y and end x,y, in that order.
		 */
		private float[] bezierPoint = new float[6];
		
		public PathView(Context context, float strokeWidth, int paintColor, boolean isDash) {
			super(context);
			setFocusable(true);
			this.isDash = isDash;
			mPathPaint = new Paint();
			mPathPaint.setAntiAlias(true);
			mPathPaint.setColor(paintColor);
			mPathPaint.setStyle(Paint.Style.STROKE);
			mPathPaint.setStrokeWidth(strokeWidth);
		}

		/**
		 * The control y of 3*paddingVertical - height puts the arc's apex at y = paddingVertical.
		 * With w=400, h=200 and a 40x40 icon this gives start (20,180), control (200,-140) and end
		 * (380,180), and at t = 0.5, y = 45 - 70 + 45 = 20.
		 */
		private void makePath(Path p) {
			bezierPoint[0] = paddingHorizon;
			bezierPoint[1] = mHeight - paddingVertical;
			bezierPoint[2] = mx;
			bezierPoint[3] = 3 * paddingVertical - mHeight;
			bezierPoint[4] = mWidth - paddingHorizon;
			bezierPoint[5] = mHeight - paddingVertical;
			
			p.moveTo(bezierPoint[0], bezierPoint[1]);
			p.quadTo(bezierPoint[2], bezierPoint[3], bezierPoint[4], bezierPoint[5]);
		}

		/**
		 * Returns the live array, so later makePath writes are visible to the caller.
		 */
		public float[] getBezierPoints() {
			return bezierPoint;
		}
		
		//设置起飞点和终点
		public void setPadding(float horizon, float vertical) {
			paddingHorizon = horizon / 2;
			paddingVertical = vertical / 2;
			
			if (mPath == null) {
				mPath = new Path();
				makePath(mPath);
			}
			mPathPaint.setPathEffect(isDash ? pathEffect : null);
		}
		
		//设置画笔粗细
		public void setStrokeWidth(float strokeWidth){
			mPathPaint.setStrokeWidth(strokeWidth);
			invalidate();
		}
		
		//设置画笔颜色
		public void setPaintColor(int paintColor){
			mPathPaint.setColor(paintColor);
			invalidate();
		}
		
		//设置虚实线
		public void setDash(boolean isDash){
			this.isDash = isDash;
			mPathPaint.setPathEffect(isDash ? pathEffect : null);
			invalidate();
		}
		
		/**
		 * Builds the path here if drawing happens before setPadding. In that case the padding is
		 * zero.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (mPath == null) {
				mPath = new Path();
				makePath(mPath);
				mPathPaint.setPathEffect(isDash ? pathEffect : null);
			}
			canvas.drawPath(mPath, mPathPaint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			
			mx = w * .5f;
			mWidth = w;
			mHeight = h;
		}
	}
}
