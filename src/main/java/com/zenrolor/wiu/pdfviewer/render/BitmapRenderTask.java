/*
 * Renders one loaded page into a native bitmap on a background thread, then copies it into an
 * Android Bitmap stored on the owner request. onPreExecute allocates a pause handle.
 * doInBackground reads the page size, sizes the output with computeSize, creates and fills a
 * native bitmap, and renders, resuming while the engine reports more work. onPostExecute copies
 * the pixels, frees native handles and reports to owner.listener, while onCancelled frees them and
 * reports -3. Every engine call except the pause-handler calls holds EMBJavaSupport.mLock, and
 * results are 0 for success, -1 for an error, -2 for out of memory and -3 for cancelled.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talbeza.android.pdfviewer.exception.memoryException;
import com.talbeza.android.pdfviewer.exception.parameterException;
import com.talbeza.android.pdfviewer.exception.toBeContinuedException;
import com.talbeza.android.pdfviewer.support.EMBJavaSupport;

import java.nio.ByteBuffer;

public class BitmapRenderTask
        extends AsyncTask<Void, Void, Integer> {
    /**
     * Request whose scale, area, page handle, keepBitmap flag and bitmap this task reads and
     * writes; RenderRequest passes itself here and as renderRequest.
     */
    final RenderRequest owner;
    /**
     * Request handed back in onRenderComplete when the task finishes or is cancelled.
     */
    private RenderRequest renderRequest = null;
    /**
     * Engine pause handle, 0 until onPreExecute allocates it and again after releaseResources
     * frees it.
     */
    private int pauseHandle = 0;
    /**
     * Native bitmap handle; 0 means none was created, which makes onRenderResult skip the pixel
     * copy.
     */
    private int bitmapHandle = 0;
    /**
     * Size of the output bitmap, which can be a window smaller than the scaled page below.
     */
    private float pixelWidth = 0.0F;
    private float pixelHeight = 0.0F;
    /**
     * Size the whole page is drawn at; the bitmap shows the part of it selected by the owner's
     * origin.
     */
    private float scaledWidth = 0.0F;
    private float scaledHeight = 0.0F;

    BitmapRenderTask(RenderRequest owner, RenderRequest request) {
        this.owner = owner;
        this.renderRequest = request;
    }

    // Without a scale the page is fitted to the requested width; without a requested size the scale
    // starts at 800 pixels of width and shrinks until the 4-byte-per-pixel buffer fits in 4 MiB.
    private void computeSize(float width, float height) {
        // Fit to width: a requested width of 1000 on a 500 x 700 page gives 1000 x 1400, cut to the
        // requested height.
        this.scaledWidth = width;
        this.scaledHeight = height;
        // Fit to width applies only when no scale was given and both requested dimensions are
        // nonzero.
        if ((owner.scale == 0.0F) && (owner.requestedWidth != 0) && (owner.requestedHeight != 0)) {
            this.scaledWidth = owner.requestedWidth;
            this.scaledHeight = (owner.requestedWidth * height / width);
            this.pixelWidth = owner.requestedWidth;
            this.pixelHeight = owner.requestedHeight;
        } else {
            // With no requested area the scale comes from the size budget alone and is written
            // back to owner.scale, so getScale reports the scale actually used.
            if ((owner.requestedWidth == 0) || (owner.requestedHeight == 0)) {
                owner.scale = (800.0F / width);
                // The floor of 1 applies only to the starting value: a 1000-wide page would get
                // 0.8 and is raised to 1.0, but the loop below can still go under 1.
                if (owner.scale < 1.0F)
                    owner.scale = 1.0F;
                // Each pass cuts the scale to three quarters. A 600 x 1800 page starts at 1.333
                // (800 x 2400 x 4 = 7,680,000), then 1.0 (4,320,000), then 0.75 gives 450 x 1350 x
                // 4 = 2,430,000, which fits.
                for (int size = (int) (owner.scale * width) * (int) (owner.scale * height) * 4; size > 4194304; size = (int) (owner.scale * width) * (int) (owner.scale * height) * 4)
                    owner.scale = (3.0F * owner.scale / 4.0F);
                // Adding 0.5 before truncating rounds the positive size to the nearest pixel.
                this.scaledWidth = (int) (0.5F + owner.scale * width);
                this.scaledHeight = (int) (0.5F + owner.scale * height);
                this.pixelWidth = this.scaledWidth;
                this.pixelHeight = this.scaledHeight;
                return;
            }
            // Explicit scale with an area: scale 2 on a 500 x 700 page draws at 1000 x 1400; an
            // 800 x 600 area gives an 800 x 600 bitmap, a 1200 x 600 area is clipped to 1000 x
            // 600.
            this.scaledWidth = (int) (0.5F + owner.scale * width);
            this.scaledHeight = (int) (0.5F + owner.scale * height);
            this.pixelWidth = Math.min(this.scaledWidth, owner.requestedWidth);
            this.pixelHeight = Math.min(this.scaledHeight, owner.requestedHeight);
        }
    }

    /**
     * Steps a paused render until it completes. Returns 0 when done, -2 on memoryException, -1 on
     * any other failure and -3 once the task is cancelled.
     */
    private int continueRendering() {
        int result = 0;
        while (true) {
            // Checked before every step, so pauseRendering followed by cancel stops the loop at
            // the next pause and asks the engine to abandon the page render.
            if (isCancelled()) {
                try {
                    synchronized (EMBJavaSupport.mLock) {
                        EMBJavaSupport.FPDFRenderPageCancel(owner.pageHandle);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                result = -3;
            }
            if (result != 0)
                return result;
            try {
                synchronized (EMBJavaSupport.mLock) {
                    EMBJavaSupport.FPDFRenderPageContinue(owner.pageHandle, this.pauseHandle);
                }
            } catch (toBeContinuedException ex) {
                // The engine paused with work left; result is still 0, so the loop checks for
                // cancellation and continues.
                continue;
            } catch (memoryException ex) {
                result = -2;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = -1;
            }
            return result;
        }
    }

    /**
     * Four stages: page size, bitmap creation, fill, render. Each runs only if every earlier stage
     * left result at 0 and the task is not cancelled, so the first failure's code is the one
     * returned.
     */
    protected Integer renderInBackground(Void[] params) {
        float width = 0.0F;
        float height = 0.0F;
        int result = 0;
        if (!isCancelled()) {
            try {
                synchronized (EMBJavaSupport.mLock) {
                    width = EMBJavaSupport.FPDFPageGetSizeX(owner.pageHandle);
                    height = EMBJavaSupport.FPDFPageGetSizeY(owner.pageHandle);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = -1;
            }
        } else
            result = -3;
        if (result == 0) {
            if (!isCancelled()) {
                // Needs the page size read above, and must run before the bitmap is created
                // because it sets pixelWidth and pixelHeight.
                computeSize(width, height);
                try {
                    synchronized (EMBJavaSupport.mLock) {
                        this.bitmapHandle = EMBJavaSupport.FSBitmapCreate((int) this.pixelWidth, (int) this.pixelHeight, 7, null, 0);
                    }
                } catch (memoryException ex) {
                    ex.printStackTrace();
                    result = -2;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -1;
                }
            } else
                result = -3;
        }
        if (result == 0) {
            if (!isCancelled()) {
                try {
                    synchronized (EMBJavaSupport.mLock) {
                        // The new bitmap is filled before drawing so areas the page does not cover
                        // have a defined colour.
                        EMBJavaSupport.FSBitmapFillColor(this.bitmapHandle, 255);
                    }
                } catch (parameterException ex) {
                    result = -1;
                }
            } else
                result = -3;
        }
        if (result == 0) {
            if (!isCancelled()) {
                // Preset to -2 so that a memoryException, whose catch block is empty, returns -2;
                // it is reset to 0 only when the start call returns without throwing.
                result = -2;
                try {
                    EMBJavaSupport.Rectangle rect = new EMBJavaSupport.Rectangle();
                    rect.left = 0;
                    rect.top = 0;
                    rect.right = (int) this.pixelWidth;
                    rect.bottom = (int) this.pixelHeight;
                    synchronized (EMBJavaSupport.mLock) {
                        // Draws the page at scaledWidth x scaledHeight, shifted by the owner's
                        // origin and clipped to the rectangle covering the whole bitmap.
                        EMBJavaSupport.FPDFRenderPageStart(this.bitmapHandle, owner.pageHandle, owner.originX, owner.originY, (int) this.scaledWidth, (int) this.scaledHeight, 0, 0, rect, this.pauseHandle);
                        result = 0;
                    }
                } catch (toBeContinuedException ex) {
                    // The engine paused with work left, so the rest of the render runs in
                    // continueRendering and its code becomes the result.
                    result = continueRendering();
                } catch (memoryException ex) {
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -1;
                }
            } else
                result = -3;
        }
        return result;
    }

    /**
     * Makes the engine pause at its next check, so the background loop regains control and sees
     * isCancelled; RenderRequest.cancel calls this before cancelling the task.
     */
    public void pauseRendering() {
        EMBJavaSupport.FSPauseHandlerPause(this.pauseHandle, 1);
    }

    /**
     * Runs on the main thread. Whenever a native bitmap exists its pixels are copied, even when
     * the render failed, so a partly drawn page can still reach the listener.
     */
    protected void onRenderResult(Integer integer) {
        super.onPostExecute(integer);
        if (this.bitmapHandle != 0) {
            try {
                synchronized (EMBJavaSupport.mLock) {
                    // copyPixelsFromBuffer reads the buffer as ARGB_8888, 4 bytes for each pixel
                    // of pixelWidth x pixelHeight.
                    ByteBuffer buffer = ByteBuffer.wrap(EMBJavaSupport.FSBitmapGetBuffer(this.bitmapHandle));
                    owner.bitmap = Bitmap.createBitmap((int) this.pixelWidth, (int) this.pixelHeight, Bitmap.Config.ARGB_8888);
                    owner.bitmap.copyPixelsFromBuffer(buffer);
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                // A failed Java bitmap allocation replaces the render result with -2, the same
                // code the engine uses for out of memory.
                integer = -2;
            } catch (Exception ex) {
                ex.printStackTrace();
                integer = -1;
            }
        }
        // Native handles are freed before the listener runs, so listener code sees only
        // owner.bitmap.
        releaseResources();
        owner.listener.onRenderComplete(this.renderRequest, integer);
    }

    protected void releaseResources() {
        // The native bitmap survives when owner.keepBitmap is set; zeroing the handle afterwards
        // makes a second call a no-op.
        if ((this.bitmapHandle != 0) && (!owner.keepBitmap)) {
            try {
                synchronized (EMBJavaSupport.mLock) {
                    EMBJavaSupport.FSBitmapDestroy(this.bitmapHandle);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.bitmapHandle = 0;
        }
        if (this.pauseHandle != 0) {
            EMBJavaSupport.FSPauseHandlerRelease(this.pauseHandle);
            this.pauseHandle = 0;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return renderInBackground(params);
    }

    @Override
    protected void onCancelled() {
        releaseResources();
        owner.listener.onRenderComplete(this.renderRequest, -3);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onRenderResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the pause handle exists before the
        // background stages pass it to the engine.
        this.pauseHandle = EMBJavaSupport.FSPauseHandlerAlloc();
    }
}
