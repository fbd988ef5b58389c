/*
 * Checked exception with no state beyond an optional message, so callers must catch it or declare
 * it in their own throws clause.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * ページオブジェクトのコンテンツが構造解析されていないページに対して、コンテンツを使用する処理を行った場合に投げられます
 */
public class unparsedPageException extends Exception {
	
    /** 
     * Object Interface のために必要なシリアライズIDです
     */
	private static final long serialVersionUID = -8888918295071067995L;
    
    /**
     * @param pstrMessage メッセージ
     */
    public unparsedPageException (String pstrMessage) {
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public unparsedPageException () {
        // Leaves the message null, so getMessage() returns null.
        super();
    }
}
