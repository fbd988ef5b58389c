/*
 * Turns result codes from queued RenderRequests into PageRenderListener calls and keeps the
 * RenderQueue trimmed. Cancelled and failed requests are removed from the queue. Out of memory
 * delivers whatever bitmap exists, flagged, and trims every entry not in use.
 */
package com.zenrolor.wiu.pdfviewer.render;

class RenderCallbackForwarder implements RenderCallback {
    final PdfDocument document;
    private final PageRenderListener listener;

    RenderCallbackForwarder(PdfDocument doc, PageRenderListener listener) {
        this.document = doc;
        this.listener = listener;
    }

    @Override
    public void onRenderComplete(RenderRequest request, int result) {
        if (listener != null) {
            // -1 passes a null bitmap at scale 1 through onRenderDone rather than onRenderFailed.
            switch (result) {
                case 0:
                    listener.onRenderDone(request.getBitmap(), request.getScale(), false);
                    break;
                case -3:
                    document.renderQueue.releaseRequest(request);
                    listener.onRenderFailed(-3);
                    break;
                case -2:
                    listener.onRenderDone(request.getBitmap(), request.getScale(), true);
                    // Trimming with true removes every entry not marked in use, freeing their
                    // bitmaps.
                    document.renderQueue.trimCache(true);
                    break;
                case -1:
                    document.renderQueue.releaseRequest(request);
                    listener.onRenderDone(null, 1.0f, false);
                    break;
            }
        }
        else if (result != 0) {
            // With no listener, a success is kept in the queue and any failure drops the request
            // and trims the queue.
            document.renderQueue.releaseRequest(request);
            document.renderQueue.trimCache(true);
        }
    }
}
