/*
 * Opens the file at document.filePath with document.password in the background under mLock,
 * storing the native file and document handles on the PdfDocument. Back on the main thread a
 * successful load reads the page count and builds a PageCache with one slot per page, then reports
 * success. A failure that threw passwordException reports that a password is required, and any
 * other failure reports the saved exception. Any exception while reading the count or building the
 * cache also ends in onLoadError.
 */
package com.zenrolor.wiu.pdfviewer.render;

import android.os.AsyncTask;

import com.talbeza.android.pdfviewer.exception.passwordException;
import com.talbeza.android.pdfviewer.support.EMBJavaSupport;

class DocumentLoadTask
        extends AsyncTask<Void, Void, Integer> {
    private Exception error;
    private DocumentLoadListener listener;
    final PdfDocument document;

    DocumentLoadTask(PdfDocument doc, DocumentLoadListener listener) {
        this.document = doc;
        this.listener = listener;
    }

    protected Integer loadInBackground(Void[] params) {
        synchronized (EMBJavaSupport.mLock) {
            Integer result = 0;
            try {
                document.fileHandle = EMBJavaSupport.FSFileReadAlloc(document.filePath);
                document.documentHandle = EMBJavaSupport.FPDFDocLoad(document.fileHandle, document.password);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The file handle is released only if allocation succeeded; both handles are then
                // zeroed so the document reads as not open.
                if (document.fileHandle != 0)
                    EMBJavaSupport.FSFileReadRelease(document.fileHandle);
                document.documentHandle = 0;
                document.fileHandle = 0;
                result = -1;
                // Saved for onLoadResult, which checks whether it was a passwordException.
                error = ex;
            }
            return result;
        }
    }

    protected void onLoadResult(Integer integer) {
        super.onPostExecute(integer);
        if (integer == 0) {
            try {
                document.updatePageCount();
                // The cache gets one slot per page; a page count of 0 gives a cache with no slots.
                document.pageCache = new PageCache(document.documentHandle, document.pageCount);
            } catch (Exception ex) {
                error = ex;
                ex.printStackTrace();
                listener.onLoadError(error);
                return;
            }
            listener.onLoadSuccess();
        } else if (error instanceof passwordException)
            listener.onPasswordRequired();
        else
            listener.onLoadError(error);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoadResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
