/*
 * Holds what was read for one module: its name, version, location, description, bindings, exported
 * names, body text and dependencies. Every field is fixed at construction, and only some of them
 * have getters.
 */
package lisp.module;

import java.net.URI;
import java.util.Collection;

import lisp.environment.Environment;

/**
 * A module as read from its file: a body of Lisp code that exports some of the names it defines.
 */
public final
class Module
{
  private final String name;
  private final Integer version;
  private final URI uri;
  private final String description;
  private final Environment bindings;
  private final Collection<String> exports;
  private final String body;
  private final Collection<ModuleDependency> dependencies;

  /**
   * The given collections are kept as they are, without copying, and version is an Integer, so it
   * may be null.
   */
  public Module(String name, Integer version, URI uri, String description, Environment bindings,
                Collection<String> exports, String body, Collection<ModuleDependency> dependencies)
  {
    this.name = name;
    this.version = version;
    this.uri = uri;
    this.description = description;
    this.bindings = bindings;
    this.exports = exports;
    this.body = body;
    this.dependencies = dependencies;
  }

  public String getName()
  {
    return name;
  }

  public Integer getVersion()
  {
    return version;
  }

  public Collection<String> getExports()
  {
    return exports;
  }

  public String getBody()
  {
    return body;
  }

  public Collection<ModuleDependency> getDependencies()
  {
    return dependencies;
  }
}
