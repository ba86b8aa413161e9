package com.talmelio.basecal.b;

/**
 * Icon id and label are fixed at construction. Description, wiki key and holiday note stay
 * null until their setters run.
 */
public class ItemInfo {
	private int iconId;
	private String label;
	private String description;
	private String wikiKey,holidayNote;
	
	public ItemInfo(int iconId, String label) {
		this.iconId = iconId;
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIconId() {
		return iconId;
	}
	public void setWikiKey(String wikiKey) {
		this.wikiKey = wikiKey;
	}
	public String getLabel() {
		return label;
	}
	public void setHolidayNote(String holidayNote) {
		this.holidayNote = holidayNote;
	}
	public String getWikiKey() {
		return wikiKey;
	}
	public String getHolidayNote() {
		return holidayNote;
	}
}
