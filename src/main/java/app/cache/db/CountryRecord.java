/*
 * Holds one countries row: its hash key and country text.
 */
package app.cache.db;

public class CountryRecord {

    public int hash;
    public String country;


    public CountryRecord(int hash, String country) {
        this.hash = hash;
        this.country = country;
    }

}
