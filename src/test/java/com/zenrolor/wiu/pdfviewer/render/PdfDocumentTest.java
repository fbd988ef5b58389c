package com.zenrolor.wiu.pdfviewer.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Drives PdfDocument the way PDFActivity does, on PDFs made here: every page is 200 x 200 points
 * with its top left quarter filled in the page's colour (red, green, blue, ...) on white.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {
	private static final float[][] COLOURS = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 }, { 1, 1, 0 }, { 0, 1, 1 } };
	private PdfDocument doc;
	private String load;
	private Bitmap bitmap;
	private int done;
	private Integer failed;

	private final DocumentLoadListener loadListener = new DocumentLoadListener() {
		public void onLoadSuccess() { load = "ok"; }
		public void onPasswordRequired() { load = "password"; }
		public void onLoadError(Exception e) { load = e.getClass().getSimpleName(); }
	};

	private final PageRenderListener renderListener = new PageRenderListener() {
		public void onRenderDone(Bitmap b, float scale, boolean notEnoughMemory) { bitmap = b; done++; }
		public void onRenderFailed(int result) { failed = result; }
	};

	/** A PDF of the given pages; a user password locks it; a broken last page can't be decoded. */
	private static File makePdf(int pages, String userPassword, boolean brokenLast) throws Exception {
		File file = File.createTempFile("doc", ".pdf");
		file.deleteOnExit();
		try (PDDocument pdf = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				PDPage page = new PDPage(new PDRectangle(200, 200));
				pdf.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.setNonStrokingColor(COLOURS[i][0], COLOURS[i][1], COLOURS[i][2]);
					content.addRect(0, 100, 100, 100);
					content.fill();
				}
			}
			if (brokenLast)
				pdf.getPage(pages - 1).getCOSObject().getCOSStream(COSName.CONTENTS).setItem(COSName.FILTER, COSName.getPDFName("NoSuchDecode"));
			if (userPassword != null)
				pdf.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
			pdf.save(file);
		}
		return file;
	}

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private String open(File file, String password) throws InterruptedException {
		if (doc != null)
			doc.closeDocument();
		doc = new PdfDocument();
		load = null;
		doc.initLibrary(0x2000000, "/system/fonts/DroidSans.ttf");
		doc.loadDocument(file.getPath(), password, loadListener);
		idleUntil(() -> load != null);
		return load;
	}

	private void render(int page, boolean inUse) throws InterruptedException {
		int before = done;
		assertNull(doc.renderPage(page, inUse, renderListener));
		idleUntil(() -> done > before);
	}

	@After
	public void tearDown() {
		if (doc != null) {
			doc.closeDocument();
			doc.destroy();
		}
	}

	@Test
	public void loadsAPdfAndRendersItsPages() throws Exception {
		assertEquals("ok", open(makePdf(3, null, false), null));
		assertEquals(3, doc.getPageCount());
		// Page 1 at half size, then at full size from (50, 50): its green quarter, then white.
		doc.startRender(1, 100, 100, 0, 0, 0.5F, renderListener);
		idleUntil(() -> done == 1);
		assertEquals(100, bitmap.getWidth());
		assertEquals(Color.GREEN, bitmap.getPixel(25, 25));
		assertEquals(Color.WHITE, bitmap.getPixel(75, 75));
		doc.startRender(1, 100, 100, 50, 50, 1F, renderListener);
		idleUntil(() -> done == 2);
		assertEquals(Color.GREEN, bitmap.getPixel(25, 25));
		assertEquals(Color.WHITE, bitmap.getPixel(75, 75));
		// With neither a scale nor a size the page is drawn 800 pixels wide.
		doc.startRender(1, 0, 0, 0, 0, 0F, renderListener);
		idleUntil(() -> done == 3);
		assertEquals(800, bitmap.getWidth());
		// A queued page is drawn 800 pixels wide; asked again, the finished bitmap comes at once.
		render(2, true);
		assertEquals(800, bitmap.getWidth());
		assertEquals(Color.BLUE, bitmap.getPixel(200, 200));
		assertEquals(Color.WHITE, bitmap.getPixel(600, 600));
		assertSame(bitmap, doc.renderPage(2, true, renderListener).bitmap);
	}

	@Test
	public void lockedMissingAndBrokenFilesAreReported() throws Exception {
		File locked = makePdf(3, "user", false);
		assertEquals("password", open(locked, null));
		assertEquals("password", open(locked, "wrong"));
		assertEquals("ok", open(locked, "user"));
		assertEquals(3, doc.getPageCount());
		assertEquals("fileAccessException", open(new File("/nonexistent/missing.pdf"), null));
		File notPdf = File.createTempFile("doc", ".pdf");
		notPdf.deleteOnExit();
		Files.write(notPdf.toPath(), "no pdf here".getBytes());
		assertEquals("formatException", open(notPdf, null));
	}

	@Test
	public void queueKeepsFourRendersAndTrimKeepsThePageInUse() throws Exception {
		open(makePdf(5, null, false), null);
		PageSlot[] slots = doc.pageCache.slots;
		for (int i = 0; i < 5; i++)
			render(i, false);
		// The fifth render evicted page 0 and its page was closed.
		assertEquals(0, slots[0].handle);
		// Asking for page 1 makes page 2 the oldest, so the next new page evicts 2.
		assertNotNull(doc.renderPage(1, false, renderListener));
		render(0, false);
		assertEquals(0, slots[2].handle);
		assertNotEquals(0, slots[1].handle);
		RenderedPage inUse = doc.renderPage(3, true, renderListener);
		doc.renderQueue.trimCache(true);
		for (int i : new int[] { 0, 1, 4 })
			assertEquals(0, slots[i].handle);
		assertNotEquals(0, slots[3].handle);
		assertFalse(inUse.bitmap.isRecycled());
		assertSame(inUse.bitmap, doc.renderPage(3, false, renderListener).bitmap);
	}

	@Test
	public void pagesAreCountedAndCancelAndErrorsAreReported() throws Exception {
		open(makePdf(3, null, true), null);
		PageSlot slot = doc.pageCache.slots[0];
		render(0, false);
		assertEquals(1, slot.refCount);
		// A direct render takes a second reference to the loaded page; cancelled, it reports -3.
		doc.startRender(0, 100, 100, 0, 0, 0.5F, renderListener);
		assertEquals(2, slot.refCount);
		doc.cancelRender(false);
		idleUntil(() -> failed != null);
		assertEquals(-3, (int) failed);
		// The next direct render gives its reference back; trimming the queue drops the last one.
		doc.startRender(1, 100, 100, 0, 0, 0.5F, renderListener);
		assertEquals(1, slot.refCount);
		idleUntil(() -> done == 2);
		assertNotEquals(0, slot.handle);
		doc.renderQueue.trimCache(true);
		assertEquals(0, slot.refCount);
		assertEquals(0, slot.handle);
		// The broken page fails: -1 to a direct render, no bitmap to a queued one.
		failed = null;
		doc.startRender(2, 100, 100, 0, 0, 0.5F, renderListener);
		idleUntil(() -> failed != null);
		assertEquals(-1, (int) failed);
		render(2, false);
		assertNull(bitmap);
		// A page that can't be loaded, as the document is closed, fails as well.
		doc.closeDocument();
		failed = null;
		doc.startRender(1, 100, 100, 0, 0, 0.5F, renderListener);
		idleUntil(() -> failed != null);
		assertEquals(-1, (int) failed);
	}
}
