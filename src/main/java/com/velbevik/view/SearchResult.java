/*
 * Plain mutable record of one search hit's fields, with no behavior.
 */
package com.velbevik.view;

public final class SearchResult {
	public String name;
	public long id;
	public String address;
	public String phone;
	public int level;
	public String email;
	public String city;
	public int count;
	public int rank;
}
