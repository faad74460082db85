/*
 * Receives an XMLPost reply on the main thread, together with the request code that was set on
 * that XMLPost.
 */
package com.valvadex.lexiang.Interface;

public interface InterfaceXMLPost {

	void postCallback(int resultCode, String result);
}
