package com.tortator.model;

/**
 * A document type from the document-types call; category names its group, such as "Sales &amp; Marketing".
 */
public class CategoryEntity {
	private int id;
	private String description;
	private String category;
	private int displayOrder;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
