package com.zenrolor.wiu.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenrolor.projectorcontrol.PointerView;
import com.zenrolor.wiu.pdfviewer.render.PageRenderListener;
import com.zenrolor.wiu.pdfviewer.render.PdfDocument;
import com.zenrolor.wiu.pdfviewer.render.RenderedPage;

/**
 * Shows one page of the document, fitted into the preview rectangle and then zoomed and moved by
 * touch. The preview rectangle has the projector display's shape and is what goes to the
 * projector: the send image is the preview's content at the send-image (display) size.
 * <p>
 * The whole page comes from PdfDocument.renderPage; after each page change or gesture the part of
 * the page inside the send image is rendered again with startRender at the send image's own
 * resolution, and the listener hears onSendImageUpdated once it is there.
 */
public class PdfView extends View {
	private static final float MAX_SCALE = 4.0f;

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_ZOOM = 2;

	private ViewEventListener listener = null;
	private PdfDocument document = null;
	private PointerView pointerView = null;
	private int totalPageCount = 0;
	private int currentPageIndex = 0;

	private int sendImageWidth = 0;
	private int sendImageHeight = 0;
	private Rect rectPreview = new Rect();

	// Zoom over the fitted page, and the page's offset in view pixels from its centred place
	private float scale = 1.0f;
	private int moveX = 0;
	private int moveY = 0;
	private ViewInfo initialViewInfo = null;

	// The whole page and its pixels per page point
	private Bitmap pageBitmap = null;
	private float pageScale = 1.0f;

	// The sharp part of the send image and its place there; null while out of date
	private Bitmap detailBitmap = null;
	private int detailLeft = 0;
	private int detailTop = 0;
	// Bumped by every change of the shown part, so that an older render result is dropped
	private int viewState = 0;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int touchSlop;
	private int touchMode = TOUCH_NONE;
	private boolean moved = false;
	private boolean zoomed = false;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private float lastDistance;

	public PdfView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPdfViewListner(ViewEventListener listener) {
		this.listener = listener;
	}

	public void setDocument(PdfDocument document) {
		this.document = document;
	}

	public void setWiuPointerView(PointerView pointerView) {
		this.pointerView = pointerView;
	}

	public void setTotalPageCount(int count) {
		totalPageCount = count;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public float getScale() {
		return scale;
	}

	public int getMovePx() {
		return moveX;
	}

	public int getMovePy() {
		return moveY;
	}

	/**
	 * The zoom and offset that the next shown page starts with.
	 */
	public void setInitialViewInfo(ViewInfo viewInfo) {
		initialViewInfo = viewInfo;
	}

	public void initSendImageSize(int width, int height) {
		sendImageWidth = width;
		sendImageHeight = height;
		updatePreview();
	}

	/**
	 * A new display size changes the preview's shape; the shown part is rendered again for it.
	 */
	public void setSendImageSize(int width, int height) {
		initSendImageSize(width, height);
		clampMove();
		invalidate();
		startDetailRender();
	}

	public Rect getRectPreview() {
		return new Rect(rectPreview);
	}

	/**
	 * The preview has the send image's shape, so it covers the whole send image.
	 */
	public Rect getRectSendImage() {
		return new Rect(0, 0, sendImageWidth, sendImageHeight);
	}

	/**
	 * Starts loading the page; the listener hears onPageChanged once it is shown.
	 */
	public void showPage(int pageIndex) {
		currentPageIndex = pageIndex;
		// Both bitmaps belong to render requests that a new render may recycle.
		pageBitmap = null;
		detailBitmap = null;
		viewState++;
		if (initialViewInfo != null) {
			scale = initialViewInfo.scale;
			moveX = initialViewInfo.moveX;
			moveY = initialViewInfo.moveY;
		}
		invalidate();
		listener.onProgressStart();
		PageListener pageListener = new PageListener(pageIndex);
		RenderedPage page = document.renderPage(pageIndex, true, pageListener);
		if (page != null) {
			pageListener.onRenderDone(page.bitmap, page.scale, false);
		}
	}

	/**
	 * The shown part at the send-image size, or null while no page is shown.
	 */
	public Bitmap getSendImage() {
		if (pageBitmap == null || rectPreview.isEmpty()) {
			return null;
		}
		Bitmap image = Bitmap.createBitmap(sendImageWidth, sendImageHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.BLACK);
		float k = (float) sendImageWidth / rectPreview.width();
		RectF page = getPageRect();
		canvas.drawBitmap(pageBitmap, null, new RectF(
				(page.left - rectPreview.left) * k, (page.top - rectPreview.top) * k,
				(page.right - rectPreview.left) * k, (page.bottom - rectPreview.top) * k), paint);
		if (detailBitmap != null) {
			canvas.drawBitmap(detailBitmap, detailLeft, detailTop, null);
		}
		return image;
	}

	public void release() {
		if (document != null) {
			document.cancelRender(false);
		}
		document = null;
		pageBitmap = null;
		detailBitmap = null;
		pointerView = null;
	}

	/**
	 * The largest rectangle of the display's shape, centred in the view.
	 */
	private void updatePreview() {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0 || sendImageWidth == 0 || sendImageHeight == 0) {
			rectPreview.setEmpty();
			return;
		}
		if ((long) width * sendImageHeight > (long) height * sendImageWidth) {
			width = height * sendImageWidth / sendImageHeight;
		} else {
			height = width * sendImageHeight / sendImageWidth;
		}
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		rectPreview.set(left, top, left + width, top + height);
	}

	/**
	 * The page in view coordinates: fitted into the preview, zoomed, centred and moved.
	 */
	private RectF getPageRect() {
		float pageWidth = pageBitmap.getWidth() / pageScale;
		float pageHeight = pageBitmap.getHeight() / pageScale;
		float fit = Math.min(rectPreview.width() / pageWidth, rectPreview.height() / pageHeight);
		float width = pageWidth * fit * scale;
		float height = pageHeight * fit * scale;
		float left = rectPreview.exactCenterX() - width / 2 + moveX;
		float top = rectPreview.exactCenterY() - height / 2 + moveY;
		return new RectF(left, top, left + width, top + height);
	}

	/**
	 * A page larger than the preview may move only as far as it still covers the preview; a
	 * smaller one stays centred.
	 */
	private void clampMove() {
		if (pageBitmap == null || rectPreview.isEmpty()) {
			return;
		}
		RectF page = getPageRect();
		int maxX = (int) Math.max(0, (page.width() - rectPreview.width()) / 2);
		int maxY = (int) Math.max(0, (page.height() - rectPreview.height()) / 2);
		moveX = Math.max(-maxX, Math.min(maxX, moveX));
		moveY = Math.max(-maxY, Math.min(maxY, moveY));
	}

	/**
	 * Renders the part of the page inside the send image at the send image's resolution.
	 */
	private void startDetailRender() {
		detailBitmap = null;
		viewState++;
		if (document == null || pageBitmap == null || rectPreview.isEmpty()) {
			return;
		}
		float k = (float) sendImageWidth / rectPreview.width();
		RectF page = getPageRect();
		// Pixels per page point on the send image
		float renderScale = page.width() * k * pageScale / pageBitmap.getWidth();
		int pageLeft = Math.round((page.left - rectPreview.left) * k);
		int pageTop = Math.round((page.top - rectPreview.top) * k);
		detailLeft = Math.max(0, pageLeft);
		detailTop = Math.max(0, pageTop);
		listener.onRenderStarted();
		document.startRender(currentPageIndex, sendImageWidth - detailLeft,
				sendImageHeight - detailTop, detailLeft - pageLeft, detailTop - pageTop,
				renderScale, new DetailListener(viewState));
	}

	/**
	 * Keeps the pointer on the same place of the page while the page moves or zooms.
	 */
	private void movePointerWithPage(RectF before) {
		if (pointerView == null || pointerView.getVisibility() != View.VISIBLE) {
			return;
		}
		RectF after = getPageRect();
		Point place = pointerView.getPlace();
		float ratio = after.width() / before.width();
		pointerView.setPlace(Math.round(after.left + (place.x - before.left) * ratio),
				Math.round(after.top + (place.y - before.top) * ratio));
	}

	private void onPageLoaded(Bitmap bitmap, float bitmapScale) {
		pageBitmap = bitmap;
		pageScale = bitmapScale;
		clampMove();
		invalidate();
		listener.onProgressEnd();
		listener.onPageChanged(currentPageIndex);
		startDetailRender();
	}

	private void onGestureEnded() {
		if (zoomed) {
			listener.onScaleChanged(scale);
		}
		RectF page = getPageRect();
		listener.onViewMoved(moveX, moveY, (int) page.width(), (int) page.height());
		startDetailRender();
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePreview();
		clampMove();
		startDetailRender();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		if (pageBitmap == null || rectPreview.isEmpty()) {
			return;
		}
		canvas.drawBitmap(pageBitmap, null, getPageRect(), paint);
		if (detailBitmap != null) {
			float k = (float) sendImageWidth / rectPreview.width();
			canvas.drawBitmap(detailBitmap, null, new RectF(
					rectPreview.left + detailLeft / k, rectPreview.top + detailTop / k,
					rectPreview.left + (detailLeft + detailBitmap.getWidth()) / k,
					rectPreview.top + (detailTop + detailBitmap.getHeight()) / k), paint);
		}
	}

	/**
	 * One finger moves the page, two zoom it around their middle; a touch that does not move is a
	 * tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_MOVE;
			moved = false;
			zoomed = false;
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				touchMode = TOUCH_ZOOM;
				moved = true;
				zoomed = true;
				lastDistance = distance(event);
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			if (pageBitmap == null || rectPreview.isEmpty()) {
				return true;
			}
			if (touchMode == TOUCH_MOVE) {
				if (!moved && Math.abs(event.getX() - downX) < touchSlop
						&& Math.abs(event.getY() - downY) < touchSlop) {
					return true;
				}
				moved = true;
				RectF before = getPageRect();
				moveX += (int) (event.getX() - lastX);
				moveY += (int) (event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				clampMove();
				movePointerWithPage(before);
				invalidate();
			} else if (touchMode == TOUCH_ZOOM && lastDistance > 0) {
				RectF before = getPageRect();
				float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale * distance(event)
						/ lastDistance));
				float ratio = newScale / scale;
				// The page point between the fingers stays under them.
				float fx = (event.getX(0) + event.getX(1)) / 2 - rectPreview.exactCenterX();
				float fy = (event.getY(0) + event.getY(1)) / 2 - rectPreview.exactCenterY();
				moveX = Math.round((moveX - fx) * ratio + fx);
				moveY = Math.round((moveY - fy) * ratio + fy);
				scale = newScale;
				lastDistance = distance(event);
				clampMove();
				movePointerWithPage(before);
				invalidate();
			}
			return true;

		case MotionEvent.ACTION_POINTER_UP:
			// The fingers left do nothing until all are up.
			touchMode = TOUCH_NONE;
			return true;

		case MotionEvent.ACTION_UP:
			if (!moved) {
				listener.onViewTapped();
			} else if (pageBitmap != null && !rectPreview.isEmpty()) {
				onGestureEnded();
			}
			touchMode = TOUCH_NONE;
			return true;

		default:
			return true;
		}
	}

	/**
	 * Takes the whole page; a result for a page no longer shown is dropped.
	 */
	private class PageListener implements PageRenderListener {
		private final int pageIndex;

		PageListener(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		public void onRenderDone(Bitmap bitmap, float bitmapScale, boolean notEnoughMemory) {
			if (document == null || pageIndex != currentPageIndex) {
				return;
			}
			if (bitmap == null) {
				listener.onProgressFailed();
				return;
			}
			onPageLoaded(bitmap, bitmapScale);
		}

		@Override
		public void onRenderFailed(int result) {
			if (document == null || pageIndex != currentPageIndex) {
				return;
			}
			listener.onProgressFailed();
		}
	}

	/**
	 * Takes the sharp part; a result for an older view state is dropped. PdfDocument hands the
	 * end of a replaced render to the newest listener, as a cancel (-3) or without a bitmap, so
	 * those are dropped too. After a failure the send image is made from the whole page.
	 */
	private class DetailListener implements PageRenderListener {
		private final int state;

		DetailListener(int state) {
			this.state = state;
		}

		@Override
		public void onRenderDone(Bitmap bitmap, float bitmapScale, boolean notEnoughMemory) {
			if (document == null || state != viewState || bitmap == null) {
				return;
			}
			detailBitmap = bitmap;
			invalidate();
			listener.onSendImageUpdated();
		}

		@Override
		public void onRenderFailed(int result) {
			if (document == null || state != viewState || result == -3) {
				return;
			}
			listener.onSendImageUpdated();
		}
	}
}
