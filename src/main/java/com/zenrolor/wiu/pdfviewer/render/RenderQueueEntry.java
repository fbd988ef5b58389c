/*
 * One RenderQueue entry: the request rendering a page index, whether trimCache must spare it
 * because the page is in use, and the callback for its result.
 */
package com.zenrolor.wiu.pdfviewer.render;

class RenderQueueEntry {
    final RenderQueue queue;
    RenderRequest request;
    int pageIndex;
    boolean inUse;
    RenderCallback callback;

    RenderQueueEntry(RenderQueue queue, RenderRequest request, int pageIndex, boolean inUse, RenderCallback callback) {
        this.queue = queue;
        this.request = request;
        this.pageIndex = pageIndex;
        this.inUse = inUse;
        this.callback = callback;
    }
}
