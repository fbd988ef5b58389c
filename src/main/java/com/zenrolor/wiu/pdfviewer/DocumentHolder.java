/*
 * Keeps one PdfDocument reference that starts as null; setDocument only replaces it, doing nothing
 * with the old one.
 */
package com.zenrolor.wiu.pdfviewer;

import com.zenrolor.wiu.pdfviewer.render.PdfDocument;

/**
 * Holds the screen's open document.
 */
public class DocumentHolder {
	private PdfDocument document = null;

	public PdfDocument getDocument() {
		return document;
	}

	public void setDocument(PdfDocument document) {
		this.document = document;
	}
}
