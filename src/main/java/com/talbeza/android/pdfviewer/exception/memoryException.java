/*
 * Checked exception with nothing but an optional message, so callers must catch it or declare it
 * themselves.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * メモリ不足になった場合に投げられます。
 */
public class memoryException extends Exception {
	
	/** 
	 * Object Interface のために必要なシリアライズIDです
	 */
    private static final long serialVersionUID = 9089324558358476427L;

    /**
     * @param pstrMessage メッセージ
     */
    public memoryException (String pstrMessage) {
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public memoryException () {
        // No message is stored, so getMessage() returns null.
        super();
    }
}
