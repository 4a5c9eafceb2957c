package com.tortator.model;

/**
 * A product from the products call, grouped by its category.
 */
public class ProductsEntity {
	private int id;
	private String name;
	private String category;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}
}
