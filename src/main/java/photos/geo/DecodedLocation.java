/*
 * Mutable holder pairing a country name with a locality name, neither checked for null.
 */
package photos.geo;

public class DecodedLocation {
    public DecodedLocation(String country, String locality) {
        this.country = country;
        this.locality = locality;
    }

    public String country;
    public String locality;
}
