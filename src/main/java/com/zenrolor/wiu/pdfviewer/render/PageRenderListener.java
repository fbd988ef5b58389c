/*
 * Receives a rendered page bitmap with its scale and low-memory flag, or a failure code.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.graphics.Bitmap;

public interface PageRenderListener {
    void onRenderDone(Bitmap bitmap, float scale, boolean notEnoughMemory);

    void onRenderFailed(int result);
}
