/*
 * Integer constants 0 to 3 naming four game modes.
 */
package com.lorrolix.antsmasher;

public class GameModeType {
	public static final int Classic = 0;
	public static final int Fun = 1;
	public static final int Kids = 2;
	public static final int Baby = 3;

}
