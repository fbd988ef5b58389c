/*
 * Receives a RenderRequest's result code: 0 done, -1 error, -2 out of memory, -3 cancelled.
 */
package com.zenrolor.wiu.pdfviewer.render;

public abstract interface RenderCallback {
    public abstract void onRenderComplete(RenderRequest request, int result);
}
