/*
 * Checked exception carrying only an optional message; throwing it forces callers to catch it or
 * declare it.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * 対象のページにテキストデータが1つもない場合に投げられます
 */
public class noTextOnPageException extends Exception {

	/** 
	 * Object Interface のために必要なシリアライズIDです
	 */
	private static final long serialVersionUID = 8907582728504500920L;

    /**
     * @param message 例外メッセージ
     */
    public noTextOnPageException (String message) {
        super(message);
    }
    
    /**
     * コンストラクタ
     */
    public noTextOnPageException () {
        // No message is stored, so getMessage() returns null.
        super();
    }
}
