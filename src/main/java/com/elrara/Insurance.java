/*
 * Read-only holder: Cotent starts as an empty string and Price as 0 until deserialization fills
 * them.
 */
package com.elrara;

/**
 * Insurance text and price from GetInsurance. Gson maps the JSON keys by these field names, e.g.
 * {"Cotent":"...","Price":20}.
 */
public class Insurance {
	private String Cotent = "";
	private double Price;

	public String getCotent() {
		return Cotent;
	}

	public double getPrice() {
		return Price;
	}
}
