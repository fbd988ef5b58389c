/*
 * Shares one native page handle per page index among callers, each slot keeping a reference count
 * and a list of listeners waiting for the load. acquirePage returns a loaded handle at once and
 * counts the reference. Otherwise it queues the listener, starts a PageLoadTask unless one is
 * still running, and returns 0. The task later stores the handle and counts one reference per
 * waiting listener. releasePage drops one reference and, at zero, cancels any loader, closes the
 * page and clears the handle, all under the lock on the slots array.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.os.AsyncTask;

import com.talbeza.android.pdfviewer.support.EMBJavaSupport;

import java.util.ArrayList;

public class PageCache {
    /**
     * Indexed by page index, 0 to capacity - 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    PageSlot[] slots = null;
    int documentHandle = 0;
    private int capacity = 0;

    public PageCache(int documentHandle, int capacity) {
        this.documentHandle = documentHandle;
        this.capacity = capacity;
        this.slots = new PageSlot[this.capacity];
        for (int i = 0; i < capacity; i++) {
            this.slots[i] = new PageSlot(this);
            // PageSlot leaves its listener list null, so the cache creates one for every slot.
            this.slots[i].listeners = new ArrayList<PageLoadListener>();
        }
    }

    public int acquirePage(int pageIndex, PageLoadListener listener) {
        synchronized (this.slots) {
            int handle = 0;
            // A nonzero handle means the page is loaded; only this path counts a reference here.
            if (this.slots[pageIndex].handle != 0) {
                this.slots[pageIndex].refCount += 1;
                handle = this.slots[pageIndex].handle;
            } else {
                if (listener != null) {
                    this.slots[pageIndex].listeners.add(listener);
                }
                // A load still running serves this listener too.
                if ((this.slots[pageIndex].loader == null)
                        || (this.slots[pageIndex].loader.getStatus() == AsyncTask.Status.FINISHED)) {
                    this.slots[pageIndex].loader = new PageLoadTask(this, pageIndex);
                    this.slots[pageIndex].loader.execute(new Void[0]);
                }
            }
            // 0 tells the caller to wait for its listener; the reference for that wait is counted
            // by PageLoadTask when it delivers the handle.
            return handle;
        }
    }

    public void releasePage(int pageIndex, PageLoadListener listener) {
        synchronized (this.slots) {
            if (listener != null) {
                this.slots[pageIndex].listeners.remove(listener);
            }
            this.slots[pageIndex].refCount -= 1;
            // Clamped at 0 so releases beyond the acquired count never leave a negative count.
            if (this.slots[pageIndex].refCount <= 0) {
                this.slots[pageIndex].refCount = 0;
                if (this.slots[pageIndex].loader != null) {
                    // Pausing first lets the loader's parse loop return and notice the
                    // cancellation.
                    this.slots[pageIndex].loader.pauseParsing();
                    this.slots[pageIndex].loader.cancel(false);
                    this.slots[pageIndex].loader = null;
                }
                try {
                    synchronized (EMBJavaSupport.mLock) {
                        EMBJavaSupport.FPDFPageClose(this.slots[pageIndex].handle);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Cleared so the next acquirePage starts a new load.
                this.slots[pageIndex].handle = 0;
                return;
            }
        }
    }
}
