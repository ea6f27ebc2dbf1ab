/*
 * Declares a public class that has no fields or methods.
 */
package app.view.util;

public class EmptyHolder {

}
