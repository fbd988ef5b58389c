/*
 * Keeps up to four recent page render requests, ordered from least to most recently used. Each
 * entry holds a page index, an in-use flag and a callback. acquireRequest returns a request for a
 * queued page whose bitmap exists, and otherwise records the new callback and returns null. For a
 * new page it creates a request, evicts the oldest past four and starts the load. Results reach
 * onRenderComplete and go to the matching entry's callback.
 */
package com.zenrolor.wiu.pdfviewer.render;

import java.util.ArrayList;
import java.util.Iterator;

public class RenderQueue implements RenderRequestListener {
    /**
     * Holds RenderQueueEntry objects; index 0 is evicted first.
     */
    private ArrayList entries = new ArrayList();
    private int maxSize = 4;

    public RenderRequest acquireRequest(PageCache pageCache, int pageIndex, boolean inUse, RenderCallback callback) {
        int size = this.entries.size();
        int i = 0;
        RenderRequest result;
        while (i < size) {
            RenderQueueEntry entry = (RenderQueueEntry) this.entries.get(i);
            boolean matches = entry.pageIndex == pageIndex;
            // With inUse, entries scanned before the match are cleared and the match is marked;
            // entries after the match keep their flag.
            if (inUse)
                entry.inUse = matches;
            if (!matches) {
                i++;
                continue;
            }
            // Move the entry to the end so it is the last to be evicted.
            this.entries.remove(i);
            this.entries.add(entry);
            // A bitmap means the render finished and the request is returned at once; otherwise
            // the new callback replaces the old one, so only the latest caller hears the result.
            if (entry.request.getBitmap() != null) {
                result = entry.request;
            } else {
                entry.callback = callback;
                result = null;
            }
            return result;
        }
        // A new in-use page cancels and drops every request still rendering, so its own render
        // starts without them.
        if (inUse) {
            Iterator iterator = this.entries.iterator();
            while (iterator.hasNext()) {
                RenderQueueEntry entry = (RenderQueueEntry) iterator.next();
                if (entry.request.isRunning()) {
                    entry.request.cancel(false);
                    entry.request.release();
                    iterator.remove();
                }
            }
        }
        RenderRequest request = new RenderRequest(pageCache, this);
        RenderQueueEntry entry = new RenderQueueEntry(this, request, pageIndex, inUse, callback);
        this.entries.add(entry);
        // Adding a fifth entry evicts index 0, even one marked in use.
        if (this.entries.size() > maxSize) {
            RenderQueueEntry oldest = (RenderQueueEntry) this.entries.remove(0);
            oldest.request.cancel(false);
            oldest.request.release();
        }
        // Loads at scale 1 with no area, so BitmapRenderTask chooses the scale from its size
        // budget.
        request.startLoad(pageIndex);
        result = null;
        return result;
    }

    public void releaseRequest(RenderRequest request) {
        // Cancels and frees the request, then removes every entry that refers to it.
        request.cancel(false);
        request.release();
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            RenderQueueEntry entry = (RenderQueueEntry) iterator.next();
            if (entry.request == request)
                iterator.remove();
        }
    }

    @Override
    public void onRenderComplete(RenderRequest request, int result) {
        // Only the first entry holding the request is called; a request already evicted or
        // released produces no callback.
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            RenderQueueEntry entry = (RenderQueueEntry) iterator.next();
            if (entry.request == request) {
                entry.callback.onRenderComplete(request, result);
                break;
            }
        }
    }

    public void trimCache(boolean all) {
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            RenderQueueEntry entry = (RenderQueueEntry) iterator.next();
            // all true drops every entry not in use; false drops only the ones still rendering.
            if (!entry.inUse && (all || entry.request.isRunning())) {
                entry.request.cancel(false);
                entry.request.release();
                iterator.remove();
            }
        }
    }

    public void cancelAll(boolean keepBitmap) {
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            RenderQueueEntry entry = (RenderQueueEntry) iterator.next();
            // keepBitmap is passed through to each cancel; every entry is removed.
            entry.request.cancel(keepBitmap);
            entry.request.release();
            iterator.remove();
        }
    }

    @Override
    public void finalize() {
        // Releases every request's bitmap and page reference but leaves the entries in the list.
        for (int i = 0; i < this.entries.size(); i++)
            ((RenderQueueEntry) this.entries.get(i)).request.release();
    }
}
