/*
 * Checked exception holding only an optional message, so any method that throws it must declare
 * it.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * テキスト検索に失敗した場合に投げられます。
 */
public class searchNotFoundException extends Exception {
	
    /** 
     * Object Interface のために必要なシリアライズIDです
     */
    private static final long serialVersionUID = 4946885427679704403L;

    /**
     * @param pstrMessage メッセージ
     */
    public searchNotFoundException (String pstrMessage) {
        // The given text is stored as the value getMessage() returns.
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public searchNotFoundException () {
        super();
    }
}
