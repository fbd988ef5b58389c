/*
 * Loads and parses one page in the background for a PageCache slot. onPreExecute allocates a pause
 * handle. doInBackground loads the page and starts parsing, resuming while the engine throws
 * toBeContinuedException and stopping once the task is cancelled. On success the handle goes into
 * the slot and to every waiting listener. On -1, or when cancelled, any page that was loaded is
 * closed and listeners get 0. Every path that touches the slot holds the lock on cache.slots, and
 * each completion path releases the pause handle first.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.os.AsyncTask;

import com.talbeza.android.pdfviewer.exception.toBeContinuedException;
import com.talbeza.android.pdfviewer.support.EMBJavaSupport;

class PageLoadTask
        extends AsyncTask<Void, Void, Integer> {
    private int pageHandle = 0;
    private int pageIndex = 0;
    private int pauseHandle = 0;
    final PageCache cache;

    PageLoadTask(PageCache cache, int pageIndex) {
        this.cache = cache;
        this.pageIndex = pageIndex;
    }

    /**
     * Caller holds the lock on cache.slots. With a real handle each listener adds one reference
     * before its callback, so two waiting listeners raise refCount by 2 and each must call
     * releasePage once. The list is cleared so a later load does not notify them again.
     */
    private void notifyListeners(int slotIndex, int handle) {
        int listenerCount = cache.slots[slotIndex].listeners.size();
        int i;
        if (handle != 0) {
            for (i = 0; i < listenerCount; i++) {
                ++cache.slots[slotIndex].refCount;
                ((PageLoadListener) cache.slots[slotIndex].listeners.get(i)).onPageLoaded(handle);
            }
        } else {
            for (i = 0; i < listenerCount; i++)
                ((PageLoadListener) cache.slots[slotIndex].listeners.get(i)).onPageLoaded(0);
        }
        cache.slots[slotIndex].listeners.clear();
    }

    /**
     * Returns 0 once parsing completes, -1 on an engine error and 1 when cancelled; a cancelled
     * task ends in onCancelled, so the 1 never reaches onPageParsed.
     */
    private int parsePage() {
        while (true) {
            if (isCancelled())
                return 1;
            try {
                synchronized (EMBJavaSupport.mLock) {
                    EMBJavaSupport.FPDFPageContinueParse(this.pageHandle, this.pauseHandle);
                    return 0;
                }
            } catch (toBeContinuedException ex) {
            } catch (Exception ex) {
                return -1;
            }
        }
    }

    /**
     * If the task is already cancelled it returns 0 without loading, and onCancelled handles the
     * slot.
     */
    protected Integer loadPage(Void[] params) {
        if (!isCancelled()) {
            try {
                synchronized (EMBJavaSupport.mLock) {
                    this.pageHandle = EMBJavaSupport.FPDFPageLoad(cache.documentHandle, this.pageIndex);
                }
            } catch (Exception ex) {
                return -1;
            }
            try {
                synchronized (EMBJavaSupport.mLock) {
                    EMBJavaSupport.FPDFPageStartParse(this.pageHandle, 0, this.pauseHandle);
                }
            } catch (toBeContinuedException ex) {
                // Parsing paused with work left; any nonzero code from the rest of it is returned
                // directly.
                int result = parsePage();
                if (result != 0) {
                    return result;
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Called by PageCache.releasePage before cancel so a running parse stops waiting in the
     * engine.
     */
    public void pauseParsing() {
        EMBJavaSupport.FSPauseHandlerPause(this.pauseHandle, 1);
    }

    protected void onPageParsed(Integer result) {
        super.onPostExecute(result);
        if (this.pauseHandle != 0) {
            EMBJavaSupport.FSPauseHandlerRelease(this.pauseHandle);
            this.pauseHandle = 0;
        }
        if (result == 0) {
            synchronized (cache.slots) {
                // The handle is stored before listeners run, so a listener that calls acquirePage
                // receives it directly.
                cache.slots[this.pageIndex].handle = this.pageHandle;
                notifyListeners(this.pageIndex, this.pageHandle);
            }
        } else if (-1 == result) {
            // The page loaded but parsing failed; it is closed so the handle is not left open, and
            // listeners receive 0.
            synchronized (cache.slots) {
                if (this.pageHandle != 0) {
                    try {
                        synchronized (EMBJavaSupport.mLock) {
                            EMBJavaSupport.FPDFPageClose(this.pageHandle);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    this.pageHandle = 0;
                }
                notifyListeners(this.pageIndex, 0);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadPage(params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so the pause handle is
        // released here too.
        if (this.pauseHandle != 0) {
            EMBJavaSupport.FSPauseHandlerRelease(this.pauseHandle);
            this.pauseHandle = 0;
        }

        synchronized (cache.slots) {
            // A page loaded before the cancel is closed, as it never reaches the slot.
            if (this.pageHandle != 0) {
                try {
                    synchronized (EMBJavaSupport.mLock) {
                        EMBJavaSupport.FPDFPageClose(this.pageHandle);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.pageHandle = 0;
            }
            notifyListeners(this.pageIndex, 0);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        onPageParsed(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pauseHandle = EMBJavaSupport.FSPauseHandlerAlloc();
    }
}
