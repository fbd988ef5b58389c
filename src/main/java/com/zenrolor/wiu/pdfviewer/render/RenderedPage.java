/*
 * Bitmap and scale returned by PdfDocument.renderPage when the queue already holds a rendered
 * bitmap for the page.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.graphics.Bitmap;

public class RenderedPage {
    final PdfDocument document;
    public Bitmap bitmap;
    public float scale;

    public RenderedPage(PdfDocument document, Bitmap bitmap, float scale) {
        this.document = document;
        this.bitmap = bitmap;
        this.scale = scale;
    }
}
