// Plain stand-in for the switches that the publisher's server sets; here they stay 0 until set.
package com.JiFei;

public class ServiceControler {
	public static int g1, d1, d2, h1, c1;
}
