/*
 * Checked exception with no state beyond an optional message, so callers must catch it or declare
 * it.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * PDFファイルが不正であった場合に投げられます。
 */
public class formatException extends Exception {

	/** 
	 * Object Interface のために必要なシリアライズIDです
	 */
    private static final long serialVersionUID = -8233216374385182599L;

    /**
     * @param pstrMessage メッセージ
     */
    public formatException (String pstrMessage) {
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public formatException () {
        // Leaves the message null, so getMessage() returns null.
        super();
    }
}
