/*
 * One render of one page. startRender records area and scale, takes the page from PageCache, and
 * either starts a BitmapRenderTask at once or lets PageLoadedHandler start it when the page
 * arrives. The task writes the bitmap here and reports to the listener given at construction.
 * cancel pauses and cancels the task; release recycles the bitmap and returns the page reference.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class RenderRequest {
    /**
     * Set by the task on the main thread after rendering; null until then and after release.
     */
    Bitmap bitmap;
    /**
     * Rewritten by the task when no area was requested, so it holds the scale actually used.
     */
    float scale;
    /**
     * 0 until the page is available; release returns the reference only when it is nonzero.
     */
    int pageHandle = 0;
    private int pageIndex = 0;
    BitmapRenderTask renderTask = null;
    private PageCache cache = null;
    RenderRequestListener listener = null;
    /**
     * Set by cancel; when true the task's native bitmap is not destroyed.
     */
    boolean keepBitmap = false;
    /**
     * 0 in either dimension means no area, which makes the task size the bitmap from its memory
     * budget.
     */
    int requestedWidth = 0;
    int requestedHeight = 0;
    // The page origin in the bitmap: the negated left and top of the requested area
    int originX = 0;
    int originY = 0;

    public RenderRequest(PageCache cache, RenderRequestListener listener) {
        this.cache = cache;
        this.listener = listener;
    }

    private void setArea(int width, int height, int left, int top) {
        this.requestedWidth = width;
        this.requestedHeight = height;
        // A left of 200 and top of 300 give an origin of -200, -300, so page point (200, 300)
        // lands at bitmap (0, 0).
        this.originX = (-left);
        this.originY = (-top);
    }

    /**
     * Returns true for any non-null request, whether or not it was running.
     */
    public static boolean cancelAndRelease(RenderRequest request) {
        boolean released = false;
        if (request != null) {
            request.cancel(false);
            request.release();
            released = true;
        }
        return released;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void startLoad(int pageIndex) {
        startRender(pageIndex, 0, 0, 0, 0, 1.0F);
    }

    public void startRender(int pageIndex, int width, int height, int left, int top, float scale) {
        this.pageIndex = pageIndex;
        this.scale = scale;
        setArea(width, height, left, top);
        // The render task starts here if the page is already loaded, otherwise once the page loader reports back.
        this.pageHandle = this.cache.acquirePage(this.pageIndex, new PageLoadedHandler(this, this));
        if (this.pageHandle != 0) {
            this.renderTask = new BitmapRenderTask(this, this);
            this.renderTask.execute(new Void[0]);
        }
    }

    public boolean cancel(boolean keepBitmap) {
        boolean cancelled = false;
        // keepBitmap is recorded before the cancel so releaseResources sees it, and the render is
        // paused so the background loop notices the cancellation.
        if (isRunning()) {
            this.keepBitmap = keepBitmap;
            this.renderTask.pauseRendering();
            cancelled = this.renderTask.cancel(false);
        }
        return cancelled;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isRunning() {
        boolean running = false;
        // A task that has not finished counts as running, including one still waiting to execute.
        if ((this.renderTask != null) && (this.renderTask.getStatus() != AsyncTask.Status.FINISHED))
            running = true;
        return running;
    }

    public void release() {
        if (this.bitmap != null) {
            // Recycled bitmaps are unusable, so a RenderedPage holding this bitmap must not draw
            // it after release.
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if (this.pageHandle != 0) {
            this.cache.releasePage(this.pageIndex, null);
            this.pageHandle = 0;
        }
    }
}
