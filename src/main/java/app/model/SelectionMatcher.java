/*
 * Remembers one page definition and tells whether another one is that same instance.
 */
package app.model;

import app.data.sort.PageRegistry;

public class SelectionMatcher {
  public PageRegistry.PageDefinition selected;

  public SelectionMatcher(
      PageRegistry.PageDefinition selected
  ) {
    this.selected = selected;
  }

  public Boolean isSelected(
      PageRegistry.PageDefinition def
  ) {
    // Compares by reference, not equals(), so a null selection matches only a null argument.
    return def == selected;
  }
}
