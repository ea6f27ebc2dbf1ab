/*
 * Holds one keywords row: its hash key and keywords text.
 */
package app.cache.db;

public class KeywordRecord {

    public int hash;
    public String keywords;


    public KeywordRecord(int hash, String keywords) {
        this.hash = hash;
        this.keywords = keywords;
    }

}
