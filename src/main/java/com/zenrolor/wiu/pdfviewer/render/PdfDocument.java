/*
 * Front end for one document. initLibrary sets up the native engine and a RenderQueue, and
 * loadDocument opens the file on a background task that fills in the handles, page count and page
 * cache. renderPage goes through the RenderQueue, which keeps recent pages and forwards their
 * results through a RenderCallbackForwarder. startRender drives a single activeRequest whose
 * result returns to onRenderComplete and goes to the last listener passed in. Rendering needs both
 * the queue from initLibrary and the cache from a successful load.
 */
package com.zenrolor.wiu.pdfviewer.render;

import com.talbeza.android.pdfviewer.exception.memoryException;
import com.talbeza.android.pdfviewer.support.EMBJavaSupport;
import com.talbeza.android.pdfviewer.support.Utility;

public class PdfDocument implements RenderRequestListener {
    int fileHandle = 0;
    int documentHandle = 0;
    String filePath = null;
    String password = null;
    int pageCount = 0;
    PageCache pageCache = null;
    private RenderRequest activeRequest = null;
    private PageRenderListener renderListener = null;
    RenderQueue renderQueue = null;

    final int updatePageCount() {
        synchronized (EMBJavaSupport.mLock) {
            // Reset first so a missing document or a failed query leaves the count at 0.
            this.pageCount = 0;
            if (this.documentHandle != 0)
                try {
                    this.pageCount = EMBJavaSupport.FPDFDocGetPageCount(this.documentHandle);
                } catch (memoryException ex) {
                } catch (Exception ex) {
                }
            return this.pageCount;
        }
    }

    public RenderedPage renderPage(int pageIndex, boolean inUse, PageRenderListener listener) {
        RenderedPage page = null;
        // A request from startRender is cancelled and released before the queue is used.
        if (RenderRequest.cancelAndRelease(this.activeRequest))
            this.activeRequest = null;
        RenderRequest request = this.renderQueue.acquireRequest(this.pageCache, pageIndex, inUse, new RenderCallbackForwarder(this, listener));
        // A request comes back only when the queue already holds its bitmap; otherwise null is
        // returned and the result arrives later through the forwarder.
        if (request != null)
            page = new RenderedPage(this, request.getBitmap(), request.getScale());
        return page;
    }

    public void destroy() {
        if (this.renderQueue != null)
            this.renderQueue.finalize();
        if (this.activeRequest != null)
            this.activeRequest.release();
        synchronized (EMBJavaSupport.mLock) {
            Utility.DestroyFoxitFixedMemory();
            return;
        }
    }

    public void startRender(int pageIndex, int width, int height, int left, int top, float scale, PageRenderListener listener) {
        // Only one direct render runs at a time: the previous one is cancelled and its bitmap and
        // page reference are released.
        if (this.activeRequest != null) {
            this.activeRequest.cancel(false);
            this.activeRequest.release();
        }
        // The document is the request's listener, so the result comes back to onRenderComplete
        // below.
        this.activeRequest = new RenderRequest(this.pageCache, this);
        this.renderListener = listener;
        this.activeRequest.startRender(pageIndex, width, height, left, top, scale);
    }

    @Override
    public void onRenderComplete(RenderRequest request, int result) {
        // 0 hands over the bitmap and scale; any other code goes to onRenderFailed unchanged.
        if (result == 0) {
            this.renderListener.onRenderDone(request.getBitmap(), request.getScale(), false);
            return;
        }
        this.renderListener.onRenderFailed(result);
    }

    public void loadDocument(String filePath, String password, DocumentLoadListener listener) {
        this.filePath = filePath;
        this.password = password;
        new DocumentLoadTask(this, listener).execute(new Void[0]);
    }

    public void cancelRender(boolean keepBitmap) {
        // Only a task that has not finished is cancelled; keepBitmap true leaves its native bitmap
        // alive.
        if ((this.activeRequest != null) && (this.activeRequest.isRunning()))
            this.activeRequest.cancel(keepBitmap);
    }

    public boolean initLibrary(int memorySize, String fontFileMap) {
        this.renderQueue = new RenderQueue();
        synchronized (EMBJavaSupport.mLock) {
            boolean success = true;
            try {
                EMBJavaSupport.FPDFEnableLog(0);
                Utility.InitFoxitFixedMemory(memorySize);
                Utility.LoadJbig2Decoder();
                Utility.LoadJpeg2000Decoder();
                Utility.LoadCNSFontCMap();
                Utility.LoadKoreaFontCMap();
                Utility.LoadJapanFontCMap();
                Utility.SetFontFileMap(fontFileMap);
                // Reached only when every setup step succeeded.
                return success;
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }
            return success;
        }
    }

    public void closeDocument() {
        cancelRender(true);
        // Every queued request is cancelled and released before the native document and file
        // handles are closed.
        this.renderQueue.cancelAll(true);
        synchronized (EMBJavaSupport.mLock) {
            if (this.documentHandle != 0)
                try {
                    EMBJavaSupport.FPDFDocClose(this.documentHandle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            if (this.fileHandle != 0)
                EMBJavaSupport.FSFileReadRelease(this.fileHandle);
            return;
        }
    }

    public int getPageCount() {
        return this.pageCount;
    }
}
