/*
 * Checked exception that carries only an optional message; callers must catch it or pass it on
 * through their throws clause.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * APIメソッドを呼んだ際に、PDFfileのステータス状態が異常な場合(ライブラリ内部)に投げられます
 */
public class statusException extends Exception {

	/** 
     * Object Interface のために必要なシリアライズIDです
     */
    private static final long serialVersionUID = 4604677950781984397L;
    
    /**
     * @param pstrMessage メッセージ
     */
    public statusException (String pstrMessage) {
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public statusException () {
        // Leaves the message null, so getMessage() returns null.
        super();
    }
}
