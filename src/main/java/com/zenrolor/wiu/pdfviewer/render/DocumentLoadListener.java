/*
 * Callbacks telling whether a document opened, needs a password, or failed.
 */
package com.zenrolor.wiu.pdfviewer.render;

public interface DocumentLoadListener {

    public void onLoadSuccess();

    public void onPasswordRequired();

    public void onLoadError(Exception e);
}
