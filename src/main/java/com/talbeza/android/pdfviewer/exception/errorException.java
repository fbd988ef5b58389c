package com.talbeza.android.pdfviewer.exception;

/**
 * ライブラリ内部で発生した予期しないエラーを表します
 */
public class errorException extends Exception {
	
	/** 
	 * Object Interface のために必要なシリアライズIDです
	 */
    private static final long serialVersionUID = 5254980548302558473L;

    /**
     * コンストラクタ
     * @param message メッセージ
     */
    public errorException (String message) {
        // Checked exception, so callers must catch or declare it; the message may be null.
        super(message);
    }
    
    /**
     * コンストラクタ
     */
    public errorException () {
        // Leaves the message null, so getMessage() returns null.
        super();
    }
}
