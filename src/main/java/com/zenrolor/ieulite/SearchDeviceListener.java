/*
 * Callback interface with three methods, each passed an IEU_SearchDev.
 */
package com.zenrolor.ieulite;

public interface SearchDeviceListener {
	void onDeviceFound(IEU_SearchDev device);
	
	void onDeviceChanged(IEU_SearchDev device); 
	
	void onSearchFinished(IEU_SearchDev device);
}
