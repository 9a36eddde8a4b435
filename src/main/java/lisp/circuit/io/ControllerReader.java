/*
 * Turns a controller document into a ready Controller. readFrom parses the property set and
 * collects setup code and module dependencies with a visitor. It builds the task set, the hardware
 * model and a root environment holding the standard and circuit built-ins, loads each dependency,
 * then evaluates the setup. load reads a module, checks its name and minimum version, evaluates
 * its body in a separate environment after loading that module's own dependencies, and copies over
 * only its exports.
 */
package lisp.circuit.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

import lisp.CannotEvalException;
import lisp.Combinator;
import lisp.Symbol;
import lisp.circuit.combinator.CircuitCombinatorFactory;
import lisp.circuit.controller.Controller;
import lisp.circuit.model.HardwareAbstraction;
import lisp.circuit.model.Tasks;
import lisp.combinator.CombinatorFactory;
import lisp.environment.Environment;
import lisp.environment.NotBoundException;
import lisp.environment.io.EnvironmentReader;
import lisp.module.Module;
import lisp.module.ModuleDependency;

import propertyset.ObjectStructure;
import propertyset.VisitorException;

import xml.propertyset.PropertySetParser;

/*
  Reads a controller file: loads its dependencies into a new environment, evaluates its setup and
  keeps the controller that results.
 */

public final
class ControllerReader
{
  private Controller controller;

  public ControllerReader() {}

  public
  void readFrom(InputStream stream, String charset)
    throws IOException, VisitorException, CannotEvalException
  {
    final PropertySetParser parser = new PropertySetParser(new InputStreamReader(stream, charset));
    final ControllerVisitor visitor = new ControllerVisitor();
    // The traversal must finish before the visitor is asked for dependencies and setup.
    new ObjectStructure(parser.getPropertySet()).traverseWith(visitor);
    final Tasks tasks = new Tasks();
    final HardwareAbstraction hardware = new HardwareAbstraction();
    // Standard built-ins come first, then the circuit ones tied to this read's tasks and hardware.
    final Collection<Combinator> combinators = new ArrayList<>(CombinatorFactory.create());
    combinators.addAll(CircuitCombinatorFactory.create(tasks, hardware));
    final Environment environment = Environment.createRootEnvironment(combinators);
    // Dependencies load before the setup runs, so the setup can use their exports.
    for (final ModuleDependency dependency : visitor.queryModuleDependencies()) {
      load(dependency, combinators, environment);
    }
    new EnvironmentReader(environment).readFrom(visitor.getSetup());
    // This is assigned last, so any exception above leaves the field as it was.
    controller = new Controller(environment, tasks, hardware);
  }

  /**
   * The module's body is evaluated in an environment of its own, and only its exports are bound
   * into the given environment.
   */
  private static
  void load(ModuleDependency dependency, Collection<Combinator> combinators, Environment environment)
    throws VisitorException, CannotEvalException
  {
    final ModuleReader reader = new ModuleReader();
    // The stream is closed by try-with-resources whether or not reading succeeds.
    try (InputStream stream = dependency.getURI().toURL().openStream()) {
      reader.readFrom(stream);
    } catch (final IOException | IllegalArgumentException e) {
      // I/O errors and bad arguments both become one failure naming the module and its URI; a
      // VisitorException passes out unchanged.
      throw new CannotEvalException(String.format("cannot read module %s from %s", dependency.getName(), dependency.getURI()));
    }
    final Module module = reader.getModule();
    if (!dependency.getName().equals(module.getName())) {
      throw new CannotEvalException(String.format("module %s is not %s", module.getName(), dependency.getName()));
    }
    // A missing version fails. A version equal to the minimum passes, so version 3 with minimum 3
    // is accepted and version 2 is not.
    if (module.getVersion() == null || module.getVersion() < dependency.getMinimumVersion()) {
      throw new CannotEvalException(String.format("module %s has version %s, below %s", module.getName(), module.getVersion(), dependency.getMinimumVersion()));
    }
    // Each load gets a fresh environment with the same built-ins, so the module's other
    // definitions stay out of the caller's environment. A module needed by two dependents is read
    // and evaluated once per load.
    final Environment moduleenvironment = Environment.createRootEnvironment(combinators);
    for (final ModuleDependency moduledependency : module.getDependencies()) {
      load(moduledependency, combinators, moduleenvironment);
    }
    new EnvironmentReader(moduleenvironment).readFrom(module.getBody());
    for (final String export : module.getExports()) {
      final Symbol symbol = Symbol.createSymbol(export);
      try {
        // The exported value is copied at load time; an export the body never defined fails the
        // whole read.
        environment.define(symbol, moduleenvironment.at(symbol));
      } catch (final NotBoundException e) {
        throw new CannotEvalException(String.format("module %s does not define its export %s", module.getName(), export));
      }
    }
  }

  /**
   * This is null until readFrom has completed without an exception.
   */
  public
  Controller getController()
  {
    // The same controller is returned until a later successful readFrom replaces it.
    return controller;
  }
}
