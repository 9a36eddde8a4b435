/*
 * Collects module dependencies and a setup string while a property-set tree is traversed. enter
 * records each name, url or uri, minimum-required-version and setup value into fields, and leave
 * turns the fields gathered inside a dependency into a ModuleDependency when that dependency is
 * left. The pending dependency fields are shared by the two callbacks, so enter must fill them
 * before the matching leave for dependency runs. Leaving a controller without a setup value fails,
 * and results are read through queryModuleDependencies and getSetup after traversal.
 */
package lisp.circuit.io;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.LinkedList;

import lisp.module.ModuleDependency;

import propertyset.PropertySet;
import propertyset.Visitor;
import propertyset.VisitorException;

/*
  Construct a dependency with bindings from the controller.
  Fill the setup string from the controller.
 */

final
class ControllerVisitor
implements Visitor, Syntax
{
  /**
   * Dependencies in the order their dependency sets were left.
   */
  private final LinkedList<ModuleDependency> dependencies = new LinkedList<>();
  
  /**
   * Pending values for the dependency being read; leave sets all three back to null after each
   * dependency.
   */
  private String dependencyname;
  private Integer dependencyversion;
  private URI dependencyuri;

  private String setup;

  /**
   * Returns the field itself, so the result also shows dependencies added by any later traversal
   * with this visitor.
   */
  Collection<ModuleDependency> queryModuleDependencies()
  {
    return dependencies;
  }

  String getSetup()
  {
    return setup;
  }

  @Override
  public int enter(PropertySet propertyset)
    throws VisitorException
  {
    // Container sets return 1 and value sets return 0; names not matched below also return 0.
    if (propertyset.hasName("controller")) {
      return 1;
    }
    if (propertyset.hasName("dependency")) {
      return 1;
    }
    if (propertyset.hasName("name")) {
      dependencyname = propertyset.getValue();
      return 0;
    }
    // Both spellings fill the same field, so if both appear the later one wins.
    if (propertyset.hasName("url") || propertyset.hasName("uri")) {
      dependencyuri = getURIValue(propertyset);
      return 0;
    }
    if (propertyset.hasName("minimum-required-version")) {
      dependencyversion = getIntegerValue(propertyset);
      return 0;
    }
    if (propertyset.hasName("setup")) {
      setup = propertyset.getValue();
      return 0;
    }
    return 0;
  }

  @Override
  public void leave(PropertySet propertyset)
    throws VisitorException
  {
    if (propertyset.hasName("dependency")) {
      if (dependencyname == null) {
        throw new VisitorException("dependency without name");
      }
      if (dependencyversion == null) {
        throw new VisitorException("dependency without minimum-required-version");
      }
      if (dependencyuri == null) {
        throw new VisitorException("dependency without url and uri");
      }
      final ModuleDependency dependency = new ModuleDependency(dependencyname,
                                                               dependencyversion,
                                                               dependencyuri,
                                                               null);
      dependencies.addLast(dependency);
      // Clearing the pending values means a following dependency that omits, say, its url fails
      // the checks above instead of reusing the previous one.
      dependencyname = null;
      dependencyversion = null;
      dependencyuri = null;
    }
    if (propertyset.hasName("controller")) {
      if (setup == null) {
        throw new VisitorException("controller without setup");
      }
    }
  }

  /**
   * A NumberFormatException becomes a VisitorException: "3" gives 3, while "3.1" or " 3" fails.
   */
  private static
  Integer getIntegerValue(PropertySet propertyset)
    throws VisitorException
  {
    try {
      return Integer.valueOf(propertyset.getValue());
    } catch (final NumberFormatException e) {
      throw new VisitorException("version is not a valid integer");
    }
  }

  /**
   * The string is parsed but not resolved, so a relative reference such as lib/x is accepted; only
   * syntax errors become a VisitorException.
   */
  private static
  URI getURIValue(PropertySet propertyset)
    throws VisitorException
  {
    try {
      final String valuestring = propertyset.getValue();
      return new URI(valuestring);
    } catch (final URISyntaxException e) {
      throw new VisitorException("uri is not valid");
    }
  }
}
