package com.brareno.base.util;

/**
 * Generic logging interface. The rule of log level is as follows: 
 * <ul>
 *     <li>Warning (w): Wrong type of given parameters, Something wrong in given parameters</li>
 *     <li>Error   (e): Something wrong in SDK working [NEED TO REPORT TO CALLER]</li>
 *     <li>Debug   (d): Event on calling to Server API</li>
 * </ul>
 */
public interface PPLogger {

	/**
	 * Message formats use String.format syntax; JSONObject arguments are expanded as indented
	 * text.
	 */
	public void d(String msg, Object... args);
	public void i(String msg, Object... args);
	
	/**
	 * Throwable-only variants log the exception's toString() as the message along with its stack
	 * trace.
	 */
	public void w(Throwable t);
	public void w(String msg);
	public void w(String msg, Throwable t);
	public void w(String msg, Object... args);
	public void w(String msg, Throwable t, Object... args);
	
	public void e(Throwable t);
	public void e(String msg);
	public void e(String msg, Throwable t);
	public void e(String msg, Object... args);
	public void e(String msg, Throwable t, Object... args);
}
