/*
 * Shows a PDF document on screen and mirrors it to a projector. A URI from the launching intent is
 * resolved to a file, loaded into a PdfDocument and handed to a PdfView, whose rendered send image
 * is pushed to ProjectorController and streamed. Load, render, pointer and view events come back
 * through the implemented listener interfaces and keep the page seek bar, the action bar page
 * indicator and the remote pointer in step. The pointer's position and size are mapped from the
 * preview rectangle into the send image rectangle before being sent. The current page survives
 * recreation through saved instance state and is applied once loading succeeds.
 */
package com.zenrolor.wiu.pdfviewer;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrolor.projectorcontrol.ContentsViewerActivity;
import com.zenrolor.projectorcontrol.R;
import com.zenrolor.projectorcontrol.WiuApplication;
import com.zenrolor.projectorcontrol.WiuFragmentActivity;
import com.zenrolor.projectorcontrol.MultiUiFragment;
import com.zenrolor.projectorcontrol.LoadingDialog;
import com.zenrolor.projectorcontrol.ProjectorController;
import com.zenrolor.projectorcontrol.PointerDialogManager;
import com.zenrolor.projectorcontrol.ViewerListener;
import com.zenrolor.projectorcontrol.PointerListener;
import com.zenrolor.projectorcontrol.PointerView;
import com.zenrolor.projectorcontrol.PointerIcons;
import com.zenrolor.wiu.pdfviewer.render.PdfDocument;
import com.zenrolor.wiu.pdfviewer.render.DocumentLoadListener;

import java.util.HashMap;

public class PDFActivity extends WiuFragmentActivity implements ViewerListener, PointerListener,
		DocumentLoadListener, ViewEventListener {
	/**
	 * Owns the PdfDocument; getDocument reads it, so it must be set up by setupViews before
	 * loadUri runs, and it is nulled on release.
	 */
	private DocumentHolder documentHolder = null;
	private PdfView pdfView = null;
	/**
	 * Becomes true only in onLoadSuccess and is reset whenever a new load is requested; it
	 * gates seek bar and page indicator updates.
	 */
	boolean documentLoaded = false;
	/**
	 * Package-visible so the seek listener can read its progress; progress is a zero-based page
	 * index.
	 */
	SeekBar pageSeekBar;
	/**
	 * Latest send image taken from pdfView, pushed to the projector whenever it changes.
	 */
	private Bitmap sendBitmap = null;
	/**
	 * Crop of the on-screen preview area, handed to the application when the user sends the
	 * current view as an image.
	 */
	private Bitmap previewBitmap = null;
	/**
	 * Guards captureScreen against being entered again while the drawing cache is enabled.
	 */
	private boolean capturing = false;
	/**
	 * Page to show when a load succeeds; restored from instance state and reset to 0 for a new
	 * intent.
	 */
	private int savedPageIndex = 0;
	private PointerView pointerView = null;
	/**
	 * -1 means no pointer is shown; any other value indexes PointerIcons.iconIds.
	 */
	private int pointerType = -1;
	private static PointerDialogManager pointerDialogManager = null;
	private LoadingDialog loadingDialog;
	/**
	 * Projector display size last applied to pdfView; onResume compares it with the current size
	 * to detect a change.
	 */
	private int cachedWidth;
	private int cachedHeight;
	/**
	 * Replaced in onCreate by the fragment already registered under its tag, so a recreated
	 * activity reuses it instead of adding a second one.
	 */
	private MultiUiFragment multiUiFragment = new MultiUiFragment();

	// Font file handed to the PDF renderer, chosen by locale language
	private static HashMap fontPaths = new HashMap();
	static {
		fontPaths.put("zh", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("zh_CH", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("zh_TW", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("ko", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("ko_KR", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("ja", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("ja_JP", "/system/fonts/DroidSansFallback.ttf");
		fontPaths.put("en", "/system/fonts/DroidSans.ttf");
		fontPaths.put("en_CA", "/system/fonts/DroidSans.ttf");
		fontPaths.put("en_GB", "/system/fonts/DroidSans.ttf");
		fontPaths.put("en_US", "/system/fonts/DroidSans.ttf");
		fontPaths.put("it", "/system/fonts/DroidSans.ttf");
		fontPaths.put("it_IT", "/system/fonts/DroidSans.ttf");
		fontPaths.put("fr", "/system/fonts/DroidSans.ttf");
		fontPaths.put("fr_FR", "/system/fonts/DroidSans.ttf");
		fontPaths.put("fr_CA", "/system/fonts/DroidSans.ttf");
		fontPaths.put("de", "/system/fonts/DroidSans.ttf");
		fontPaths.put("de_DE", "/system/fonts/DroidSans.ttf");
		fontPaths.put("ru", "/system/fonts/DroidSansFallback.ttf");
	}
	/**
	 * Default used when the locale's language code has no entry in fontPaths.
	 */
	private static String fontPath = "/system/fonts/DroidSans.ttf";

	private int getPageCount() {
		return pdfView.getTotalPageCount();
	}

	private TextView pageIndicator;

	private int getCurrentPage() {
		return pdfView.getCurrentPageIndex();
	}

	/**
	 * Copies the preview rectangle out of pdfView's drawing cache into previewBitmap. On
	 * OutOfMemoryError the flag is reset before rethrowing so later captures are not blocked; the
	 * menu handler catches the error.
	 */
	private void captureScreen() {
		if (pdfView != null && capturing == false) {
			try {
				capturing = true;
				pdfView.setDrawingCacheEnabled(true);
				previewBitmap = Bitmap.createBitmap(pdfView.getDrawingCache(),
						pdfView.getRectPreview().left,
						pdfView.getRectPreview().top,
						pdfView.getRectPreview().width(),
						pdfView.getRectPreview().height());
				pdfView.setDrawingCacheEnabled(false);
				capturing = false;
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				capturing = false;
				throw ex;
			}
		}
	}

	/**
	 * Scales the pointer icon so it appears on the sent image at the same relative size it has on
	 * screen. Example: a 100x100 icon with a 50x50 pointer gives 0.5 per axis; a 1280x720 send
	 * image over a 640x360 preview gives ratios of 2 and 2, so the smaller is 2 and the final
	 * scale is 1.0. The smaller ratio is used so the icon keeps its aspect when the two ratios
	 * differ.
	 */
	private void drawPointerIcon() {

		if (-1 != pointerType) {
			if (pdfView != null && pointerView != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						pointerView.getPointerIconId());
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				float scaleOfPointerX = (float) pointerView.getPointerWidth()
						/ bmpWidth;
				float scaleOfPointerY = (float) pointerView.getPointerHeight()
						/ bmpHeight;

				float previewToSendImageScaleWidth = (float) pdfView
						.getRectSendImage().width()
						/ pdfView.getRectPreview().width();
				float previewToSendImageScaleHeight = (float) pdfView
						.getRectSendImage().height()
						/ pdfView.getRectPreview().height();

				float smallerScale = (previewToSendImageScaleWidth < previewToSendImageScaleHeight) ? previewToSendImageScaleWidth
						: previewToSendImageScaleHeight;

				// Zero scales would produce an empty bitmap, so the icon is not sent in that case
				// and the decoded bitmap is just recycled.
				if (scaleOfPointerX != 0 && scaleOfPointerY != 0
						&& previewToSendImageScaleWidth != 0
						&& previewToSendImageScaleHeight != 0) {
					// Scale the icon to the size it has on the sent image
					Matrix matrix = new Matrix();
					matrix.postScale(scaleOfPointerX * smallerScale,
							scaleOfPointerY * smallerScale);

					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bmpWidth, bmpHeight, matrix, true);

					// The hot spot is computed for the resized size so the pointer tip lines up on
					// the projector.
					Point hotSpot = PointerIcons
							.getHotSpot(pointerType, resizedBitmap.getWidth(),
									resizedBitmap.getHeight());

					ProjectorController.getInstance().setPointerImage(
							resizedBitmap, hotSpot);
					// A scale of 1 gives back the source itself, which then stays unrecycled.
					if (resizedBitmap == bitmap) {
						return;
					}
				}
				bitmap.recycle();
			}
		}
	}

	/**
	 * Maps the pointer's view position into send image coordinates. Example: preview left 100,
	 * pointer x 300 gives offset 200; with send width 1280 over preview width 640 the scale is 2,
	 * so x becomes 400 plus the send rectangle's left edge.
	 */
	private void updatePointerPosition() {
		if (pdfView == null || pointerView == null) {
			return;
		}

		Rect previewRect = pdfView.getRectPreview();
		Rect rectSendImage = pdfView.getRectSendImage();
		int xOffset = pointerView.getPlace().x - pdfView.getRectPreview().left;
		int yOffset = pointerView.getPlace().y - pdfView.getRectPreview().top;
		float scaleWidth = (float) rectSendImage.width()
				/ previewRect.width();
		float scaleHeight = (float) rectSendImage.height()
				/ previewRect.height();
		Point previewPlace = new Point();
		previewPlace.x = (int) (xOffset * scaleWidth) + rectSendImage.left;
		previewPlace.y = (int) (yOffset * scaleHeight) + rectSendImage.top;
		ProjectorController.getInstance().movePointer(previewPlace);
	}

	private void centerPointer() {
		if (pdfView == null || pointerView == null) {
			return;
		}
		// Places the pointer in the middle of pdfView, used when a pointer type is first chosen.
		pointerView.setPlace(pdfView.getWidth() / 2,
				pdfView.getHeight() / 2);

	}

	/**
	 * Stores the current pan and zoom as the view's initial view info; called from onViewMoved
	 * only after a document has loaded.
	 */
	private void applyInitialView(final int moveX, final int moveY, final float zoom) {
		ViewInfo initialViewInfo = new ViewInfo();
		initialViewInfo.scale = zoom;
		initialViewInfo.moveX = moveX;
		initialViewInfo.moveY = moveY;
		pdfView.setInitialViewInfo(initialViewInfo);

	}

	private void shareImage(Bitmap bitmap) {
		// The bitmap is sent before streaming starts so the projector has the current image to
		// stream.
		ProjectorController.getInstance().sendBitmap(bitmap);
		ProjectorController.getInstance().beginStreaming();
	}

	private void openDocument(PdfDocument document) {
		if (documentHolder != null) {
			documentHolder.setDocument(document);
		}
		if (pdfView != null) {
			pdfView.setDocument(document);
		}
	}

	/**
	 * Does nothing for a null URI or one getFilePath cannot resolve. Content URIs take their title
	 * from the resolved path; others use the intent's "title" extra.
	 */
	private void loadUri(Uri uri) {
		if (uri == null) {
			return;
		}
		String fileName = getFilePath(uri);
		if (fileName == null)
			return;

		String scheme = uri.getScheme();
		if (scheme != null && scheme.equals("content")) {
			setTitle(fileName);
		} else {
			setTitle(getIntent().getStringExtra("title"));
		}

		// Only the bare language code is looked up, falling back to the default font when the
		// language is not listed.
		String language = getResources().getConfiguration().locale
				.getLanguage();
		fontPath = (String) fontPaths.get(language);
		if (fontPath == null) {
			fontPath = "/system/fonts/DroidSans.ttf";
		}
		// Reuses the PdfDocument from documentHolder, so setupViews must have run first.
		PdfDocument document = getDocument();
		document.initLibrary(0x2000000, fontPath);

		// Cleared before loading so seek bar and menu updates stay off until onLoadSuccess sets it
		// again.
		documentLoaded = false;
		document.loadDocument(fileName, null, this);
		openDocument(document);
	}

	/**
	 * On show the projector pointer is enabled before the local view; on hide the local view goes
	 * first.
	 */
	private void setPointerVisible(boolean on) {
		if (on) {
			ProjectorController.getInstance().showPointer();
			pointerView.setVisibility(View.VISIBLE);
		} else {
			pointerView.setVisibility(View.INVISIBLE);
			ProjectorController.getInstance().hidePointer();
		}
	}

	/**
	 * Updating the seek bar first keeps it in step with the page; its change callback only
	 * refreshes the menu once a document is loaded.
	 */
	final void goToPage(int index) {
		pageSeekBar.setProgress(index);
		pdfView.showPage(index);
	}

	private void setTotalPages(int totalPages) {
		pdfView.setTotalPageCount(totalPages);
	}

	/**
	 * Recycles the bitmaps only if they are not already recycled, stops and releases the views,
	 * and dismisses the loading dialog; every field touched is nulled so later calls see them as
	 * gone.
	 */
	private void releaseResources() {
		documentHolder = null;
		pageSeekBar = null;
		if (sendBitmap != null) {
			if (false == sendBitmap.isRecycled()) {
				sendBitmap.recycle();
			}
			sendBitmap = null;
		}
		if (previewBitmap != null) {
			if (false == previewBitmap.isRecycled()) {
				previewBitmap.recycle();
			}
			previewBitmap = null;
		}
		if (pdfView != null) {
			pdfView.release();
			pdfView = null;
		}
		if (pointerView != null) {
			pointerView.stop();
			pointerView.release();
			pointerView = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	public void onDisplaySizeChanged() {

		// Refreshes the cached size so onResume's comparison does not trigger again for the same
		// size.
		cachedWidth = ProjectorController.getInstance().getDisplayWidth();
		cachedHeight = ProjectorController.getInstance().getDisplayHeight();
		pdfView.setSendImageSize(cachedWidth, cachedHeight);
	}

	/**
	 * Builds the document holder, PdfView and PointerView and adds them to the frame.
	 * initSendImageSize uses cachedWidth and cachedHeight, so they must be read before this runs.
	 */
	private void setupViews() {
		documentHolder = new DocumentHolder();
		documentHolder.setDocument(new PdfDocument());
		pdfView = new PdfView(getApplicationContext());
		pdfView.setPdfViewListner(this);
		pdfView.initSendImageSize(cachedWidth, cachedHeight);
		pointerView = new PointerView(this);
		pointerView.setPointerListener(this);
		pointerView.setVisibility(View.INVISIBLE);
		pdfView.setWiuPointerView(pointerView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Rendering of pdfView is forced into a software layer on API 11 and later.
			pdfView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		final FrameLayout frameView = (FrameLayout) findViewById(R.id.frameView);
		frameView.addView(pdfView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The pointer view is added after pdfView so it draws on top; its size is fixed at 208 by
		// 208 pixels.
		frameView.addView(pointerView, new FrameLayout.LayoutParams(
				208, 208));
		final RelativeLayout.LayoutParams pdfParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pdfParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		pageSeekBar = (SeekBar) findViewById(R.id.pageSeekBar);
		pageSeekBar.setOnSeekBarChangeListener(seekListener);
		documentLoaded = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pdf_root);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);

		// Registers for projector callbacks before reading the display size used to size the send
		// image.
		ProjectorController.getInstance().setCallback(this);

		cachedWidth = ProjectorController.getInstance().getDisplayWidth();
		cachedHeight = ProjectorController.getInstance().getDisplayHeight();

		MultiUiFragment fragment = (MultiUiFragment) getSupportFragmentManager()
				.findFragmentByTag("TAG_MULTI_UI_FRAGMENT");
		if (fragment == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, multiUiFragment,
							"TAG_MULTI_UI_FRAGMENT").commit();
		} else {
			multiUiFragment = fragment;
		}

		multiUiFragment.c(true);

		pointerDialogManager = new PointerDialogManager();

		setupViews();
		// Runs after setupViews so the holder and pdfView exist when the document is opened.
		loadUri(getIntent().getData());
		documentLoaded = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.pdf_menu, menu);
		// Before loading the seek bar range and indicator are left untouched. Example: 10 pages
		// give a maximum of 9, and progress 4 shows "5/10"; a count of 0 or 1 keeps the maximum at
		// 0.
		if (documentLoaded) {
			int pageCount = getPageCount();
			int max = pageCount - 1 > 0 ? pageCount - 1 : 0;
			int progress = pageSeekBar.getProgress() + 1;
			pageSeekBar.setMax(max);
			pageIndicator = (TextView) menu.findItem(R.id.pageIndicatorView)
					.getActionView();
			pageIndicator.setText(progress + "/" + pageCount);
		}
		final MenuItem pointerMenu = menu.findItem(R.id.pointerMenu);
		// The menu icon reflects the chosen pointer type, or the hand-off icon when no pointer is
		// shown.
		if (pointerType != -1) {
			pointerMenu.setIcon(PointerIcons.iconIds[pointerType]);
		} else {
			pointerMenu.setIcon(R.drawable.wiu_hand_off);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The native document is closed and destroyed before the holder is dropped by
		// releaseResources.
		PdfDocument document = getDocument();
		if (document != null) {
			document.closeDocument();
			document.destroy();
		}
		super.onDestroy();
		releaseResources(); 
	}

	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		// setIntent makes loadUri read the new intent's data, and the saved page is reset so the
		// new document starts at its first page.
		setIntent(intent);
		savedPageIndex = 0;
		loadUri(getIntent().getData());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.pointerMenu:
			pointerDialogManager.show(getSupportFragmentManager(),
					"TAG_DIALOG_WIU_POINTER");
			return true;

		case R.id.sendImageMenu:
			try {
				// Captures the preview, stops the pointer and passes the bitmap through the
				// application object rather than the intent.
				captureScreen();

				if (pointerView != null) {
					pointerView.stop();
				}

				Intent intent = new Intent(getApplication(),
						ContentsViewerActivity.class);
				((WiuApplication) getApplication())
						.setContentsBitmap(previewBitmap);

				intent.putExtra("intent_extra_contents_from", 3);

				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivity(intent);
			} catch (OutOfMemoryError ex) {
				// After an out-of-memory error the partial preview is recycled and no activity is
				// started.
				if (previewBitmap != null) {
					if (!previewBitmap.isRecycled()) {
						previewBitmap.recycle();
					}
				}
				ex.printStackTrace();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) { 
		super.onRestoreInstanceState(savedInstanceState);
		// Applied by onLoadSuccess through goToPage.
		savedPageIndex = savedInstanceState.getInt("SAVED_PAGE_INDEX");

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again on every resume so projector callbacks reach this activity.
		ProjectorController.getInstance().setCallback(this);

		if (cachedWidth != ProjectorController.getInstance().getDisplayWidth()
				|| cachedHeight != ProjectorController.getInstance()
						.getDisplayHeight()) {
			onDisplaySizeChanged();
		}

		// Re-sends the current send image, if one has been rendered, so the projector shows this
		// document again.
		if ((sendBitmap = pdfView.getSendImage()) != null) {
			shareImage(sendBitmap);
		}

		// Restores the pointer state and menu icon to match pointerType.
		if (pointerView != null) {
			if (-1 != pointerType) {
				drawPointerIcon();
				updatePointerPosition();
				setPointerVisible(true);
				invalidateOptionsMenu();
			} else {
				invalidateOptionsMenu();
				setPointerVisible(false);
			}
		}

		ProjectorController.getInstance().beginStreaming(); 

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		if (pdfView != null) {
			// Saves only when pdfView exists, so a released activity stores no page index.
			savedPageIndex = pdfView.getCurrentPageIndex();
			outState.putInt("SAVED_PAGE_INDEX", savedPageIndex);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		
	}

	@Override
	public void onScaleChanged(float scale) {
		// Zoom changes the preview-to-send ratio, so the icon size and position must be
		// recomputed.
		if (-1 != pointerType) {
			drawPointerIcon();
			updatePointerPosition();
		}

	}

	@Override
	public void onPointerResized() {
		drawPointerIcon();
		updatePointerPosition();

	}

	@Override
	public void onPointerMoved() {
		updatePointerPosition();
	}

	@Override
	public void onViewTapped() {
		multiUiFragment.toggle();
	}

	@Override
	public void onPointerTypeChanged(int type) {
		pointerType = type;
		if (-1 != pointerType) {
			centerPointer();
			drawPointerIcon();
			updatePointerPosition();
			setPointerVisible(true);
			invalidateOptionsMenu();
		}

		else {
			invalidateOptionsMenu();
			setPointerVisible(false);
		}

	}

	@Override
	public void onPointerSelected(int position) {
		// The view learns the new type first, then the shared handling centers, redraws and shows
		// it.
		pointerView.setPointerType(position);
		onPointerTypeChanged(position);
	}

	@Override
	public void onViewMoved(final int mx, final int my, final int newScrollWidth,
			final int newScrollHeight) {
		// The current pan and zoom are stored only once a document is loaded; the pointer is
		// always remapped because the preview rectangle may have moved.
		if (documentLoaded) {
			applyInitialView(pdfView.getMovePx(), pdfView.getMovePy(),
					pdfView.getScale());
		}
		drawPointerIcon(); 
		updatePointerPosition();
	}

	@Override
	public void onProgressStart() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog.show();
	}

	@Override
	public void onProgressEnd() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}

	@Override
	public void onProgressFailed() {
		// A failed render dismisses the dialog and reports the error to the user.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		showError(this);
	}

	final private SeekBar.OnSeekBarChangeListener seekListener = new PDFActivitySeekListener(
			PDFActivity.this);

	@Override
	public void onLoadError(Exception ex) {
		showError(this);
	}

	@Override
	public void onPasswordRequired() {
		showError(this);
	}

	@Override
	public void onLoadSuccess() {
		// Order matters: the page count is set before jumping to the saved page, and
		// documentLoaded is set only afterwards, so the explicit menu refresh is what shows the
		// page indicator.
		setTotalPages(getDocument().getPageCount());
		goToPage(savedPageIndex);
		documentLoaded = true;
		invalidateOptionsMenu();
	}

	@Override
	public void onSendImageUpdated() {
		if ((sendBitmap = pdfView.getSendImage()) != null) {
			shareImage(sendBitmap);
		}

	}

	@Override
	public void onPageChanged(int saved) {
		// Keeps the seek bar in step with page changes made in the view, then pushes the new
		// page's send image.
		pageSeekBar.setProgress(getCurrentPage());
		if ((sendBitmap = pdfView.getSendImage()) != null) {
			shareImage(sendBitmap);
		}
	}

	@Override
	public void onPointerClosed() {
		// Stops the pointer view, then runs the same path as choosing no pointer, which hides it
		// and resets the menu icon.
		pointerView.stop();
		onPointerTypeChanged(-1);

	}

	/**
	 * Returns null once releaseResources has dropped the holder.
	 */
	private PdfDocument getDocument() {
		return documentHolder != null ? documentHolder.getDocument()
				: null;
	}

	@Override
	public void onRenderStarted() {
		return;
	}

}
