/*
 * Static wrappers over native EMBJavaSupport calls that load font CMaps and image decoders, set
 * the font map file, and start and stop the library on a fixed memory pool.
 */
package com.talbeza.android.pdfviewer.support;

public class Utility {
	/**
	 * CMapを読み込む
	 * 
	 */
	public static void LoadCNSFontCMap() {
		// One call loads the GB and GB extension maps as well as the CNS map.
		EMBJavaSupport.FSFontLoadGBCMap();
		EMBJavaSupport.FSFontLoadGBExtCMap();
		EMBJavaSupport.FSFontLoadCNSCMap();
	}

	public static void LoadJapanFontCMap() {
		EMBJavaSupport.FSFontLoadJapanCMap();
		EMBJavaSupport.FSFontLoadJapanExtCMap();
	}

	public static void LoadKoreaFontCMap() {
		EMBJavaSupport.FSFontLoadKoreaCMap();
	}

	/**
	 * 画像デコーダを読み込む
	 * 
	 */
	public static void LoadJbig2Decoder() {
		EMBJavaSupport.FSLoadJbig2Decoder();
	}

	public static void LoadJpeg2000Decoder() {
		EMBJavaSupport.FSLoadJpeg2000Decoder();
	}

	/**
	 * デフォルトフォントマップファイルパス指定
	 * @param fontMapPath
	 */
	public static void SetFontFileMap(String fontMapPath){
		EMBJavaSupport.FSSetFileFontmap(fontMapPath);
	}
	
	/**
	 * 固定メモリの使用を初期化する。
	 * @param memoryByte 固定メモリサイズ(byte単位)
	 */
	public static boolean InitFoxitFixedMemory(int memoryByte){
		// The fixed memory pool is set up before the library is initialized;
		// DestroyFoxitFixedMemory tears them down in the reverse order.
		EMBJavaSupport.FSMemInitFixedMemory(memoryByte);
		EMBJavaSupport.FSInitLibrary(0);
		
		// The result is always true, whatever the native calls did.
		return true;
	}
	
	/**
	 * 固定メモリの使用を開放する。
	 */
	public static boolean DestroyFoxitFixedMemory(){
		EMBJavaSupport.FSDestroyLibrary();
		EMBJavaSupport.FSMemDestroyMemory();
		return true;
	}
}
