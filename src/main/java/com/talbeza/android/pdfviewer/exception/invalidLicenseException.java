/*
 * Checked exception carrying only an optional message; every method that throws it must list it in
 * its throws clause.
 */
package com.talbeza.android.pdfviewer.exception;

/**
 * ライセンス・キーが無効な場合に投げられます。
 */
public class invalidLicenseException extends Exception {
    
    /** 
     * Object Interface のために必要なシリアライズIDです
     */
    private static final long serialVersionUID = -3405776690109175868L;

    /**
     * @param pstrMessage メッセージ
     */
    public invalidLicenseException (String pstrMessage) {
        // The given text becomes the value of getMessage().
        super(pstrMessage);
    }
    
    /**
     * コンストラクタ
     */
    public invalidLicenseException () {
        super();
    }
}
