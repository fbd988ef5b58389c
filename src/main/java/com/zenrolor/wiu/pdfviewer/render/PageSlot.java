/*
 * Per-page state kept by PageCache: the loaded handle (0 when not loaded), waiting listeners,
 * running loader and reference count.
 */
package com.zenrolor.wiu.pdfviewer.render;

import java.util.ArrayList;

class PageSlot {
    int handle;
    ArrayList listeners;
    PageLoadTask loader;
    int refCount;
    final PageCache cache;

    PageSlot(PageCache cache) {
        this.cache = cache;
        this.listeners = null;
        this.loader = null;
    }
}
