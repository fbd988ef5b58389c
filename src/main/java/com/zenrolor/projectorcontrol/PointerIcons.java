package com.zenrolor.projectorcontrol;

import android.graphics.Point;

/**
 * The pointer icons; a pointer type indexes iconIds.
 */
public class PointerIcons {
	public static final int[] iconIds = { R.drawable.wiu_pointer_arrow,
			R.drawable.wiu_pointer_dot, R.drawable.wiu_pointer_cross };

	/**
	 * The point of an icon of the given size that marks the pointed place. The arrow (type 0)
	 * points with its top left corner, the other icons with their centre. Example: a dot of
	 * 156x156 gives (78, 78).
	 */
	public static Point getHotSpot(int type, int width, int height) {
		if (type == 0) {
			return new Point(0, 0);
		}
		return new Point(width / 2, height / 2);
	}
}
