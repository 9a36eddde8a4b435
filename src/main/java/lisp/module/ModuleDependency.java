package lisp.module;

import java.net.URI;

import lisp.environment.Environment;

/**
 * A module that is needed by name, from a uri, in at least a version.
 */
public final
class ModuleDependency
{
  private final String name;
  private final Integer minimumversion;
  private final URI uri;
  private final Environment bindings;

  public ModuleDependency(String name, Integer minimumversion, URI uri, Environment bindings)
  {
    this.name = name;
    this.minimumversion = minimumversion;
    this.uri = uri;
    this.bindings = bindings;
  }

  public String getName()
  {
    return name;
  }

  public Integer getMinimumVersion()
  {
    return minimumversion;
  }

  public URI getURI()
  {
    return uri;
  }
}
