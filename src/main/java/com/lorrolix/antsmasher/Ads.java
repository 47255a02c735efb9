/*
 * Plain data holder with a name, an order and a stake.
 */
package com.lorrolix.antsmasher;

public class Ads {
	String name;
	int order;
	int stake;
}
