/*
 * Builds Module objects, each with its own dependencies, from a property-set tree as it is
 * traversed. enter stores the values of a module's nested sets in pending fields, and the
 * independency flag decides whether a name or url/uri belongs to the module or to the dependency
 * being read. leave assembles a ModuleDependency when a dependency ends and a Module when a module
 * ends. Dependencies completed inside a module accumulate until that module is left, then are
 * copied into it and cleared, so each module gets only its own. Results come from queryModules
 * after traversal.
 */
package lisp.circuit.io;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.StringTokenizer;

import lisp.module.Module;
import lisp.module.ModuleDependency;

import propertyset.PropertySet;
import propertyset.Visitor;
import propertyset.VisitorException;

final
class ModuleVisitor
implements Visitor, Syntax
{
  private final LinkedList<Module> modules;

  private final LinkedList<ModuleDependency> dependencies;
  
  /**
   * inmodule gates every field assignment in enter; independency routes name and uri values and is
   * cleared when a dependency is left.
   */
  private boolean inmodule;
  private boolean independency;

  private String modulename;
  private Integer moduleversion;
  private URI moduleuri;
  private String moduledescription;
  /**
   * Reused across modules: leave copies it into each Module and then clears it.
   */
  private LinkedList<String> moduleexports;
  private String modulebody;

  private String dependencyname;
  private Integer dependencyversion;
  private URI dependencyuri;

  ModuleVisitor()
  {
    modules = new LinkedList<>();
    dependencies = new LinkedList<>();
    moduleexports = new LinkedList<>();
  }

  Collection<Module> queryModules()
  {
    return modules;
  }

  @Override
  public int enter(PropertySet propertyset)
    throws VisitorException
  {
    if (propertyset.hasName("module")) {
      inmodule = true;
      return 1;
    }
    if (inmodule) {
      if (propertyset.hasName("name")) {
        if (independency) {
          dependencyname = propertyset.getValue();
        } else {
          modulename = propertyset.getValue();
        }
        return 0;
      }
      // version always sets the module's version, even inside a dependency, whose own version
      // comes from minimum-required-version.
      if (propertyset.hasName("version")) {
        moduleversion = getIntegerValue(propertyset);
        return 0;
      }
      if (propertyset.hasName("url") || propertyset.hasName("uri")) {
        if (independency) {
          dependencyuri = getURIValue(propertyset);
        } else {
          moduleuri = getURIValue(propertyset);
        }
        return 0;
      }
      if (propertyset.hasName("description")) {
        moduledescription = propertyset.getValue();
        return 0;
      }
      if (propertyset.hasName("export")) {
        moduleexports.addLast(propertyset.getValue());
        return 0;
      }
      // Splits on spaces only and skips empty tokens: "car cdr  cons" gives car, cdr, cons, while
      // tabs or newlines stay inside tokens.
      if (propertyset.hasName("exports")) {
        final StringTokenizer tokenizer = new StringTokenizer(propertyset.getValue(), " ", false);
        while (tokenizer.hasMoreTokens()) {
          moduleexports.addLast(tokenizer.nextToken());
        }
        return 0;
      }
      if (propertyset.hasName("body")) {
        modulebody = propertyset.getValue();
        return 0;
      }
      if (propertyset.hasName("dependency")) {
        independency = true;
        return 1;
      }
      // Read whether or not independency is set, so it only takes effect when a dependency is next
      // left.
      if (propertyset.hasName("minimum-required-version")) {
        dependencyversion = getIntegerValue(propertyset);
        return 0;
      }
    }
    // Sets not matched above, and any set outside a module, return 1 rather than the 0 given to
    // recognised values.
    return 1;
  }

  @Override
  public void leave(PropertySet propertyset)
    throws VisitorException
  {
    if (propertyset.hasName("module")) {
      // Copies of the exports and dependencies are passed because both lists are cleared right
      // after and reused for the next module. Module fields are not checked here, so any the
      // document omitted are passed as null.
      final Module module = new Module(modulename,
                                       moduleversion,
                                       moduleuri,
                                       moduledescription,
                                       null,
                                       new ArrayList<String>(moduleexports),
                                       modulebody,
                                       new ArrayList<ModuleDependency>(dependencies));
      modules.addLast(module);
      modulename = null;
      moduleversion = null;
      moduleuri = null;
      moduledescription = null;
      moduleexports.clear();
      modulebody = null;
      dependencies.clear();
      inmodule = false;
    }
    // A dependency missing any of name, minimum-required-version or url/uri stops the traversal;
    // for example, one with a name and uri but no version fails the second check.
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
      dependencyname = null;
      dependencyversion = null;
      dependencyuri = null;
      independency = false;
    }
  }

  /**
   * A version that is not a plain integer, such as 1.0, becomes a VisitorException.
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
