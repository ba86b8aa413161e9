/*
 * Mutable holder for the store's description of one in-app item. All fields start null and are
 * filled through setters. The price is kept as text, not as a number.
 */
package com.talmelio.calendarcommonhelper.billing;

/**
 * One in-app item as the store describes it: its id (sku), price, title and description.
 */
public class PurchaseItem {
    private String sku;
    private String price;
    private String title;
    private String description;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
