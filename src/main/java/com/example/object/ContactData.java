/*
 * A plain record of a contact's number, country code, name, place, SIM name and coordinates,
 * filled through setters. equals and hashCode look only at number and country code. List
 * operations such as contains or remove therefore treat two records with different names or places
 * as the same contact.
 */
package com.example.object;

// A contact as the app stores it (as JSON, with Gson) in the search history and the block list.
public class ContactData {
    public static final int API_SEARCHED_CONTACT = 1;

    private String phonenumber, countryCode, name, time, email, photoId, simname, state, country, location;
    private int flag;
    private double lat, longi;

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setSimname(String simname) {
        this.simname = simname;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    // Two records are the same contact when their number and country code are.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactData)) {
            return false;
        }
        ContactData other = (ContactData) o;
        return same(phonenumber, other.phonenumber) && same(countryCode, other.countryCode);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, with null counting as 0, so equal records
        // always hash alike. For example, a null number and a null code give 0.
        return 31 * (phonenumber == null ? 0 : phonenumber.hashCode()) + (countryCode == null ? 0 : countryCode.hashCode());
    }

    /**
     * Null-safe string equality: two nulls match, but a null and a value do not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
