/*
 * Declares an empty public class in the toolbar package, with no members.
 */
package app.editor.toolbar;

public class ToolbarPlaceholder {

}
