/*
 * Holds one zone as read from JSON, plus a favourite flag that lives only in memory. ZoneAdapter
 * shows the zone and sets the flag on each star tap.
 */
package com.talmelio.v2.help.database.model;

/**
 * One entry of the zones array, read by Gson from JSON such as
 * {"id":1,"nm":"Kolkata","tz":"Asia/Kolkata"}: id and nm name the place (and together key its
 * favourite preference), tz is the java.util.TimeZone id its clock shows.
 */
public class ZoneData {
    private int id;
    private String nm;
    private String tz;
    // Not part of the JSON; set from the stored preference when the list loads.
    private transient boolean favorite;

    public int getId() {
        return id;
    }

    public String getNm() {
        return nm;
    }

    public String getTz() {
        return tz;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
