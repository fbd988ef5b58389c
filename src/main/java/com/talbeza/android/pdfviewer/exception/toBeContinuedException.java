/*
 * Checked exception carrying only an optional message, so code that throws it must declare it and
 * its callers must catch it or pass it on.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * ページ構造解析中に、未読み込みのフォントデータやイメージデータが必要になった場合に例外として通知されます
 */
public class toBeContinuedException extends Exception {
	
    /** 
     * Object Interface のために必要なシリアライズIDです
     */
	private static final long serialVersionUID = -8239562433766138401L;
    
    /**
     * @param pstrMessage メッセージ
     */
    public toBeContinuedException (String pstrMessage) {
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public toBeContinuedException () {
        // No message is stored, so getMessage() returns null.
        super();
    }
}
