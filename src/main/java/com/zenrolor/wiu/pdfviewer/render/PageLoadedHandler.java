package com.zenrolor.wiu.pdfviewer.render;

/**
 * Starts the render once the page arrives. Handle 0 reports -1 to the request's listener.
 * RenderRequest passes itself as both owner and request.
 */
class PageLoadedHandler
        implements PageLoadListener {
    final RenderRequest owner;
    private final RenderRequest request;

    PageLoadedHandler(RenderRequest owner, RenderRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onPageLoaded(int handle) {
        if (handle != 0) {
            owner.pageHandle = handle;
            owner.renderTask = new BitmapRenderTask(owner, this.request);
            owner.renderTask.execute(new Void[0]);
            return;
        }
        owner.listener.onRenderComplete(this.request, -1);
    }
}
