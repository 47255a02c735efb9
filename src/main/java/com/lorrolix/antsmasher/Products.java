/*
 * The fields are package-private, and LaunchTest reads price straight off one, expecting "0.99".
 */
package com.lorrolix.antsmasher;

/**
 * Plain holder of a product's name, price and sku, with no behaviour.
 */
public class Products {
	String name;
	String price;
	String sku;
}
