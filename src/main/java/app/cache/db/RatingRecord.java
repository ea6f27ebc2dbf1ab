/*
 * Holds one ratings row: its hash key and boxed short rating.
 */
package app.cache.db;

public class RatingRecord {

    public int hash;
    public Short rating;


    public RatingRecord(int hash, Short rating) {
        this.hash = hash;
        this.rating = rating;
    }

}
