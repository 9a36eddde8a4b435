// Replaces an outside library (propertyset) that cannot be had: a named node of a tree with a text
// value and child nodes.
package propertyset;

import java.util.List;

public final class PropertySet {

  private final String name;
  private final String value;
  private final List<PropertySet> children;

  public PropertySet(String name, String value, List<PropertySet> children) {
    this.name = name;
    this.value = value;
    this.children = children;
  }

  public boolean hasName(String name) {
    return this.name.equals(name);
  }

  public String getValue() {
    return value;
  }

  public List<PropertySet> getChildren() {
    return children;
  }
}
