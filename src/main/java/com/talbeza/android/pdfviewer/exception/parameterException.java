/*
 * Checked exception that holds only an optional message, so any method throwing it must declare
 * it.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * パラメータの不正を検知した場合に投げられます。
 */
public class parameterException extends Exception {
	
	/** 
	 * Object Interface のために必要なシリアライズIDです
	 */

    private static final long serialVersionUID = -5078779351560862303L;
    
    /**
     * @param pstrMessage メッセージ
     */
    public parameterException (String pstrMessage) {
        // The given text becomes the value of getMessage().
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public parameterException () {
        super();
    }
}
