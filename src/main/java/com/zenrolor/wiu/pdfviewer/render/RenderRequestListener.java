/*
 * Receives a RenderRequest's finished result code; PdfDocument and RenderQueue implement it.
 */
package com.zenrolor.wiu.pdfviewer.render;

public abstract interface RenderRequestListener
{
	public abstract void onRenderComplete(RenderRequest request, int result);
}
