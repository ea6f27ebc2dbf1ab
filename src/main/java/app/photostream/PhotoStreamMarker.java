/*
 * Declares an empty class in the photostream package that holds no state or behaviour.
 */
package app.photostream;

public class PhotoStreamMarker {
}
