package com.zenrolor.projectorcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the pointer icon over the PDF page. One finger drags it, two fingers resize it. The place
 * is the pointed point in the parent's coordinates; the view is moved so that the icon's hot spot
 * lies on it.
 */
public class PointerView extends View {
	private static final int DEFAULT_SIZE = 104;
	private static final int MIN_SIZE = 26;
	// The largest icon still fits the 208x208 view.
	private static final int MAX_SIZE = 208;

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_RESIZE = 2;

	private PointerListener pointerListener = null;
	private int pointerType = -1;
	private Bitmap icon = null;
	private int pointerWidth = DEFAULT_SIZE;
	private int pointerHeight = DEFAULT_SIZE;
	private Point place = new Point();

	private int touchMode = TOUCH_NONE;
	private float lastX;
	private float lastY;
	private float startDistance;
	private int startSize;

	public PointerView(Context context) {
		super(context);
	}

	public void setPointerListener(PointerListener listener) {
		pointerListener = listener;
	}

	public void setPointerType(int type) {
		pointerType = type;
		if (icon != null) {
			icon.recycle();
		}
		icon = BitmapFactory.decodeResource(getResources(), getPointerIconId());
		updatePosition();
		invalidate();
	}

	public int getPointerIconId() {
		return PointerIcons.iconIds[pointerType];
	}

	public int getPointerWidth() {
		return pointerWidth;
	}

	public int getPointerHeight() {
		return pointerHeight;
	}

	public Point getPlace() {
		return new Point(place);
	}

	public void setPlace(int x, int y) {
		place.set(x, y);
		updatePosition();
	}

	/**
	 * Ends a drag or resize in progress; the pointer stays until it is touched again.
	 */
	public void stop() {
		touchMode = TOUCH_NONE;
	}

	public void release() {
		if (icon != null) {
			icon.recycle();
			icon = null;
		}
	}

	private void updatePosition() {
		Point hotSpot = PointerIcons.getHotSpot(pointerType, pointerWidth,
				pointerHeight);
		setTranslationX(place.x - hotSpot.x);
		setTranslationY(place.y - hotSpot.y);
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (icon != null) {
			canvas.drawBitmap(icon, null, new Rect(0, 0, pointerWidth,
					pointerHeight), null);
		}
	}

	/**
	 * Touches outside the icon pass on to the page below. Raw coordinates are used for dragging
	 * because the view itself moves under the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() > pointerWidth || event.getY() > pointerHeight) {
				return false;
			}
			touchMode = TOUCH_DRAG;
			lastX = event.getRawX();
			lastY = event.getRawY();
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (touchMode != TOUCH_NONE && event.getPointerCount() == 2) {
				touchMode = TOUCH_RESIZE;
				startDistance = distance(event);
				startSize = pointerWidth;
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_DRAG) {
				setPlace(place.x + (int) (event.getRawX() - lastX), place.y
						+ (int) (event.getRawY() - lastY));
				lastX = event.getRawX();
				lastY = event.getRawY();
				pointerListener.onPointerMoved();
			} else if (touchMode == TOUCH_RESIZE && startDistance > 0) {
				int size = (int) (startSize * distance(event) / startDistance);
				size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
				pointerWidth = size;
				pointerHeight = size;
				updatePosition();
				invalidate();
				pointerListener.onPointerResized();
			}
			return true;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stop();
			return true;

		default:
			return true;
		}
	}
}
