package com.millennialmedia.google.gson;

/**
 * Stand-in for the Gson copy that an ads SDK bundled under its own package, which no registry
 * serves. It has the one member DB calls and hands on to com.google.gson.Gson.
 */
public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
