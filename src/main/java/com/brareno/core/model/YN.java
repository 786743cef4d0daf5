package com.brareno.core.model;

/**
 * The server's yes/no flag.
 */
public enum YN {
	Y, N;

	public static boolean getBoolean(YN yn) {
		return yn == Y;
	}

	public static YN getYN(boolean b) {
		return b ? Y : N;
	}
}
