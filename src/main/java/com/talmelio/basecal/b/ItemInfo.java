package com.talmelio.basecal.b;

/**
 * Count and label are fixed at construction. Description, subtitle and tagline stay null until
 * their setters run.
 */
public class ItemInfo {
	private int count;
	private String label;
	private String description;
	private String subtitle,tagline;
	
	public ItemInfo(int count, String label) {
		this.count = count;
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCount() {
		return count;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getLabel() {
		return label;
	}
	public void setTagline(String tagline) {
		this.tagline = tagline;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getTagline() {
		return tagline;
	}
}
