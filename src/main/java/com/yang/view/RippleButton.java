/*
 * A Button that draws a translucent black circle growing from the touch point over ten frames.
 * ACTION_DOWN stores the point and resets the frame counter. Each onDraw enlarges the circle and
 * schedules the next frame 20 ms later until the counter reaches FRAMES.
 */
package com.yang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A Button that draws a ripple circle growing from where it is touched.
 */
public class RippleButton extends Button {
	private static final int FRAMES = 10;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX, mY;
	/**
	 * Equal to FRAMES means no ripple is running; ACTION_DOWN sets it to 0.
	 */
	private int mFrame = FRAMES;

	public RippleButton(Context context) {
		super(context);
		mPaint.setColor(Color.argb(60, 0, 0, 0));
	}

	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.argb(60, 0, 0, 0));
	}

	public RippleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.argb(60, 0, 0, 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mX = event.getX();
			mY = event.getY();
			mFrame = 0;
			invalidate();
		}
		// The touch is still handed to Button, so clicks and pressed states work as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame < FRAMES) {
			mFrame++;
			float maxRadius = Math.max(getWidth(), getHeight());
			// Example: on a 300×100 button the radius grows by 30 px per frame, reaching 300 px,
			// the longer side, on the tenth frame.
			canvas.drawCircle(mX, mY, maxRadius * mFrame / FRAMES, mPaint);
			postInvalidateDelayed(20);
		}
	}
}
