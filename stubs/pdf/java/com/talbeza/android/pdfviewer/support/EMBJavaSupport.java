/*
 * Stand-in for the PDF engine's native bridge (the EMBJavaSupport class of the engine's JNI library,
 * which can't be had): the static calls that Utility and com.zenrolor.wiu.pdfviewer.render make,
 * done in Java with Apache PDFBox, with int handles for files, documents, pages, bitmaps and pause
 * handles and the engine's exception types.
 */
package com.talbeza.android.pdfviewer.support;

import com.talbeza.android.pdfviewer.exception.fileAccessException;
import com.talbeza.android.pdfviewer.exception.formatException;
import com.talbeza.android.pdfviewer.exception.memoryException;
import com.talbeza.android.pdfviewer.exception.parameterException;
import com.talbeza.android.pdfviewer.exception.passwordException;
import com.talbeza.android.pdfviewer.exception.toBeContinuedException;
import com.talbeza.android.pdfviewer.exception.unparsedPageException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EMBJavaSupport {
	public static final Object mLock = new Object();

	public static class Rectangle {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	private static class Paused extends RuntimeException {
	}

	private static class Page {
		PDDocument document;
		int index;
		PDPage page;
		boolean parsed;
		Object[] pendingRender;
	}

	private static final Map<Integer, Object> handles = new ConcurrentHashMap<Integer, Object>();
	private static int nextHandle = 1;
	private static long fixedMemory = 0;
	private static long usedMemory = 0;
	private static final Logger pdfboxLog = Logger.getLogger("org.apache.pdfbox");

	private static synchronized int put(Object object) {
		int handle = nextHandle++;
		handles.put(handle, object);
		return handle;
	}

	private static <T> T get(int handle, Class<T> type) throws parameterException {
		Object object = handles.get(handle);
		if (!type.isInstance(object))
			throw new parameterException("bad handle " + handle);
		return type.cast(object);
	}

	/**
	 * 0 silences PDFBox's own log (java.util.logging, through commons-logging).
	 */
	public static void FPDFEnableLog(int enable) {
		pdfboxLog.setLevel(enable == 0 ? Level.OFF : null);
	}

	/**
	 * Bitmaps are the engine's big allocations: together they must stay within this size.
	 */
	public static void FSMemInitFixedMemory(int size) {
		fixedMemory = size;
		usedMemory = 0;
	}

	public static void FSMemDestroyMemory() {
		fixedMemory = 0;
		usedMemory = 0;
	}

	/**
	 * A new library starts with no open handles.
	 */
	public static void FSInitLibrary(int hInstance) {
		FSDestroyLibrary();
	}

	public static void FSDestroyLibrary() {
		for (Object object : handles.values()) {
			try {
				if (object instanceof PDDocument)
					((PDDocument) object).close();
				else if (object instanceof RandomAccessRead)
					((RandomAccessRead) object).close();
			} catch (IOException ex) {
			}
		}
		handles.clear();
	}

	/**
	 * PDFBox reads the predefined CMaps from fontbox when a font names one, decodes images through
	 * its filters and maps fonts that a document does not embed itself: these calls leave it to do so.
	 */
	public static void FSFontLoadGBCMap() {
	}

	public static void FSFontLoadGBExtCMap() {
	}

	public static void FSFontLoadCNSCMap() {
	}

	public static void FSFontLoadJapanCMap() {
	}

	public static void FSFontLoadJapanExtCMap() {
	}

	public static void FSFontLoadKoreaCMap() {
	}

	public static void FSLoadJbig2Decoder() {
	}

	public static void FSLoadJpeg2000Decoder() {
	}

	public static void FSSetFileFontmap(String path) {
	}

	public static int FSFileReadAlloc(String path) throws fileAccessException {
		try {
			return put(new RandomAccessReadBufferedFile(path));
		} catch (IOException ex) {
			throw new fileAccessException(path);
		}
	}

	public static void FSFileReadRelease(int file) {
		Object object = handles.remove(file);
		if (object instanceof RandomAccessRead)
			try {
				((RandomAccessRead) object).close();
			} catch (IOException ex) {
			}
	}

	/**
	 * A locked document opened without its password, or with a wrong one, throws passwordException.
	 */
	public static int FPDFDocLoad(int file, String password) throws passwordException, formatException, memoryException, parameterException {
		RandomAccessRead source = get(file, RandomAccessRead.class);
		try {
			return put(Loader.loadPDF(source, password == null ? "" : password));
		} catch (InvalidPasswordException ex) {
			throw new passwordException();
		} catch (IOException ex) {
			throw new formatException(ex.getMessage());
		} catch (OutOfMemoryError ex) {
			throw new memoryException();
		}
	}

	public static int FPDFDocGetPageCount(int document) throws memoryException, parameterException {
		try {
			return get(document, PDDocument.class).getNumberOfPages();
		} catch (OutOfMemoryError ex) {
			throw new memoryException();
		}
	}

	public static void FPDFDocClose(int document) throws parameterException, formatException {
		PDDocument doc = get(document, PDDocument.class);
		handles.remove(document);
		try {
			doc.close();
		} catch (IOException ex) {
			throw new formatException(ex.getMessage());
		}
	}

	public static int FPDFPageLoad(int document, int index) throws parameterException {
		Page page = new Page();
		page.document = get(document, PDDocument.class);
		if ((index < 0) || (index >= page.document.getNumberOfPages()))
			throw new parameterException("no page " + index);
		page.index = index;
		page.page = page.document.getPage(index);
		return put(page);
	}

	/**
	 * Parsing yields with toBeContinuedException while the pause handle is set, otherwise it decodes
	 * and parses the page's content streams in one step; a stream that can't be decoded is a
	 * formatException.
	 */
	public static void FPDFPageStartParse(int page, int textOnly, int pause) throws toBeContinuedException, parameterException, formatException, memoryException {
		FPDFPageContinueParse(page, pause);
	}

	public static void FPDFPageContinueParse(int page, int pause) throws toBeContinuedException, parameterException, formatException, memoryException {
		Page p = get(page, Page.class);
		if (isPaused(pause))
			throw new toBeContinuedException();
		try {
			Iterator<PDStream> streams = p.page.getContentStreams();
			while (streams.hasNext())
				try (InputStream in = streams.next().createInputStream()) {
					new PDFStreamParser(in.readAllBytes()).parse();
				}
			p.parsed = true;
		} catch (IOException ex) {
			throw new formatException(ex.getMessage());
		} catch (OutOfMemoryError ex) {
			throw new memoryException();
		}
	}

	public static void FPDFPageClose(int page) throws parameterException {
		get(page, Page.class);
		handles.remove(page);
	}

	/**
	 * Page width and height in points, as shown (after the page's rotation).
	 */
	public static float FPDFPageGetSizeX(int page) throws parameterException {
		Page p = get(page, Page.class);
		PDRectangle box = p.page.getCropBox();
		return (p.page.getRotation() % 180 == 0) ? box.getWidth() : box.getHeight();
	}

	public static float FPDFPageGetSizeY(int page) throws parameterException {
		Page p = get(page, Page.class);
		PDRectangle box = p.page.getCropBox();
		return (p.page.getRotation() % 180 == 0) ? box.getHeight() : box.getWidth();
	}

	public static int FSBitmapCreate(int width, int height, int format, byte[] buffer, int stride) throws memoryException, parameterException {
		if ((width <= 0) || (height <= 0))
			throw new parameterException("bitmap size " + width + " x " + height);
		long size = 4L * width * height;
		synchronized (handles) {
			if ((fixedMemory > 0) && (usedMemory + size > fixedMemory))
				throw new memoryException();
			try {
				int handle = put(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
				usedMemory += size;
				return handle;
			} catch (OutOfMemoryError ex) {
				throw new memoryException();
			}
		}
	}

	/**
	 * color is 0xAARRGGBB.
	 */
	public static void FSBitmapFillColor(int bitmap, int color) throws parameterException {
		BufferedImage image = get(bitmap, BufferedImage.class);
		Graphics2D g = image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(new Color(color, true));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
	}

	/**
	 * Premultiplied pixels, 4 bytes each in the order B, G, R, A: the order in which
	 * Bitmap.copyPixelsFromBuffer reads an ARGB_8888 bitmap's bytes on the host.
	 */
	public static byte[] FSBitmapGetBuffer(int bitmap) throws parameterException {
		BufferedImage image = get(bitmap, BufferedImage.class);
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		byte[] bytes = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			int a = pixels[i] >>> 24;
			bytes[4 * i] = (byte) ((pixels[i] & 0xFF) * a / 255);
			bytes[4 * i + 1] = (byte) ((pixels[i] >> 8 & 0xFF) * a / 255);
			bytes[4 * i + 2] = (byte) ((pixels[i] >> 16 & 0xFF) * a / 255);
			bytes[4 * i + 3] = (byte) a;
		}
		return bytes;
	}

	public static void FSBitmapDestroy(int bitmap) throws parameterException {
		BufferedImage image = get(bitmap, BufferedImage.class);
		handles.remove(bitmap);
		synchronized (handles) {
			usedMemory = Math.max(0, usedMemory - 4L * image.getWidth() * image.getHeight());
		}
	}

	/**
	 * Draws the page, sizeX x sizeY pixels with its top left corner at (startX, startY), into the
	 * bitmap within clip. While the pause handle is set it yields with toBeContinuedException, before
	 * or amid drawing, and FPDFRenderPageContinue draws the page again.
	 */
	public static void FPDFRenderPageStart(int bitmap, int page, int startX, int startY, int sizeX, int sizeY, int rotate, int flags, Rectangle clip, int pause) throws toBeContinuedException, memoryException, parameterException, unparsedPageException, formatException {
		Page p = get(page, Page.class);
		get(bitmap, BufferedImage.class);
		if (!p.parsed)
			throw new unparsedPageException();
		p.pendingRender = new Object[] { bitmap, startX, startY, sizeX, sizeY, clip };
		FPDFRenderPageContinue(page, pause);
	}

	public static void FPDFRenderPageContinue(int page, int pause) throws toBeContinuedException, memoryException, parameterException, formatException {
		Page p = get(page, Page.class);
		Object[] args = p.pendingRender;
		if (args == null)
			return;
		if (isPaused(pause))
			throw new toBeContinuedException();
		p.pendingRender = null;
		BufferedImage image = get((Integer) args[0], BufferedImage.class);
		Rectangle clip = (Rectangle) args[5];
		Graphics2D g = image.createGraphics();
		try {
			g.clipRect(clip.left, clip.top, clip.right - clip.left, clip.bottom - clip.top);
			g.translate((Integer) args[1], (Integer) args[2]);
			g.setBackground(Color.WHITE);
			new PDFRenderer(p.document) {
				@Override
				protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
					return new PageDrawer(parameters) {
						@Override
						protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
							if (isPaused(pause))
								throw new Paused();
							super.processOperator(operator, operands);
						}
					};
				}
			}.renderPageToGraphics(p.index, g, (Integer) args[3] / FPDFPageGetSizeX(page), (Integer) args[4] / FPDFPageGetSizeY(page));
		} catch (Paused ex) {
			p.pendingRender = args;
			throw new toBeContinuedException();
		} catch (IOException ex) {
			throw new formatException(ex.getMessage());
		} catch (OutOfMemoryError ex) {
			throw new memoryException();
		} finally {
			g.dispose();
		}
	}

	public static void FPDFRenderPageCancel(int page) throws parameterException {
		get(page, Page.class).pendingRender = null;
	}

	public static int FSPauseHandlerAlloc() {
		return put(new AtomicBoolean());
	}

	/**
	 * A set pause handle makes the next parse or render step yield. Unknown handles are ignored.
	 */
	public static void FSPauseHandlerPause(int handle, int pause) {
		Object flag = handles.get(handle);
		if (flag instanceof AtomicBoolean)
			((AtomicBoolean) flag).set(pause != 0);
	}

	public static void FSPauseHandlerRelease(int handle) {
		if (handles.get(handle) instanceof AtomicBoolean)
			handles.remove(handle);
	}

	private static boolean isPaused(int pause) {
		Object flag = handles.get(pause);
		return (flag instanceof AtomicBoolean) && ((AtomicBoolean) flag).get();
	}
}
