/*
 * The server's answer on the geek's ready state, as an int, with a message.
 */
package com.cyrelor.utils.entities;

public class GetGeekStatusResponse {
	public int IsReadyState;
	public String Message;
}
