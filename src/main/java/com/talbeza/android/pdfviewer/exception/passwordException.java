/*
 * Checked exception with no fields beyond its serial ID, so throwers must declare it and callers
 * must handle it.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * PDFファイルが暗号化されている場合に投げられます。
 */
public class passwordException extends Exception {
	
    /** 
     * Object Interface のために必要なシリアライズIDです
     */
    private static final long serialVersionUID = 7677693059429599922L;
    
    /**
     * @param pstrMessage メッセージ
     */
    public passwordException (String pstrMessage) {
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public passwordException() {
        // Leaves the message null, so getMessage() returns null.
        super();
    }
}
