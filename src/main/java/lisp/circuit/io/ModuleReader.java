/*
 * Reads exactly one module from a UTF-8 property-set document. The stream is parsed into a
 * PropertySet tree, a ModuleVisitor traverses it, and the single module it built is kept for
 * getModule. A document that yields no module, or more than one, makes readFrom throw.
 */
package lisp.circuit.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

import lisp.module.Module;

import propertyset.ObjectStructure;
import propertyset.PropertySet;
import propertyset.VisitorException;

import xml.propertyset.PropertySetParser;

public final
class ModuleReader
{
  /**
   * Null until readFrom succeeds; a failed read leaves any earlier module in place.
   */
  private Module module;
  
  public ModuleReader() {}

  public
  void readFrom(InputStream stream)
    throws IOException, VisitorException
  {
    final InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
    final PropertySetParser parser = new PropertySetParser(reader);
    final PropertySet propertyset = parser.getPropertySet();
    final ModuleVisitor visitor = new ModuleVisitor();
    final ObjectStructure structure = new ObjectStructure(propertyset);
    structure.traverseWith(visitor);
    final Collection<Module> modules = visitor.queryModules();
    if (modules.isEmpty()) {
      throw new VisitorException("cannot read module");
    }
    if (modules.size() > 1) {
      throw new VisitorException("read more than one module");
    }
    module = modules.iterator().next();
  }

  public
  Module getModule()
  {
    return module;
  }
}
