/*
 * Checked exception that holds only an optional message, so any method throwing it must declare it
 * in its throws clause.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * ファイルへのアクセスエラーが発生した場合に投げられます。
 */
public class fileAccessException extends Exception {
	
    /** 
     * Object Interface のために必要なシリアライズIDです
     */
    private static final long serialVersionUID = -5277884499218555829L;

    /**
     * @param pstrMessage メッセージ
     */
    public fileAccessException (String pstrMessage) {
        // The text is kept as the value getMessage() returns.
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public fileAccessException () {
        super();
    }
}
