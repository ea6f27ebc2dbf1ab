/*
 * Republishes the directory_chooser layout ID from R as a public constant.
 */
package app.ui.res;

final public class LayoutIds {
	public static final int directory_chooser = R.layout.directory_chooser;
}
