package com.cyrelor.utils.entities;

/**
 * A past order, as the orders history lists it.
 */
public class Order {
	public long OrderId;
	/** When the order was made, in milliseconds since 1970. */
	public long Date;
	public String CustomerName;
	public String GeekName;
	public String Address;
	/** Minutes worked on the order. */
	public long WorkTime;
	/** What the order cost, in dollars. */
	public double Price;
}
