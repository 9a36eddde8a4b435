/*
 * Registers the named inputs and outputs of a circuit, choosing a device class for each from a
 * type symbol and keeping them in two maps keyed by name. A name may be used only once across both
 * maps: adding a name already present as an input or an output fails with
 * IllegalArgumentException. Lookups return null for unknown names, and the collection views show
 * later additions.
 */
package lisp.circuit.model;

import java.util.Collection;
import java.util.HashMap;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.highlevel.AnalogInput;
import lisp.circuit.hardware.highlevel.AnalogOutput;
import lisp.circuit.hardware.highlevel.DigitalInput;
import lisp.circuit.hardware.highlevel.DigitalOutput;
import lisp.circuit.hardware.highlevel.FrameBufferOutput;
import lisp.circuit.hardware.highlevel.InertialInput;
import lisp.circuit.hardware.highlevel.SerialInput;

/*
  The hardware abstraction does not contain the physical devices, which are instantiated when activating the circuit.
 */

public final
class HardwareAbstraction
{
  /*
    The elements of the hashmaps correspond to the devices that are realized on the microcontroller.
    However these devices are inactive when the virtual circuit is not active. To be instantiated on the microcontroller.
   */
  private final HashMap<Symbol, Input> inputbyname;
  private final HashMap<Symbol, Output> outputbyname;

  public HardwareAbstraction()
  {
    inputbyname = new HashMap<>();
    outputbyname = new HashMap<>();
  }

  public
  void addInput(Symbol inputname, Symbol classname, Sexpression argument)
  {
    if (outputbyname.containsKey(inputname)) {
      throw new IllegalArgumentException(String.format("there is already an output with name %s", inputname.getName()));
    }
    if (inputbyname.containsKey(inputname)) {
      throw new IllegalArgumentException(String.format("duplicate input name %s", inputname));
    }
    Input input = null;
    // Only analog, digital, serial and inertial are accepted; any other type, such as pwm, leaves
    // input null and is rejected below before anything is stored.
    switch (classname.getName()) {
      case "analog": input = new AnalogInput(inputname, argument); break;
      case "digital": input = new DigitalInput(inputname, argument); break;
      case "serial": input = new SerialInput(inputname, argument); break;
      case "inertial": input = new InertialInput(inputname, argument); break;
    }
    if (input == null) {
      throw new IllegalArgumentException(String.format("cannot create inputs of type %s", classname.getName()));
    }
    inputbyname.put(inputname, input);
  }

  public
  void addOutput(Symbol outputname, Symbol classname, Sexpression argument)
  {
    if (inputbyname.containsKey(outputname)) {
      throw new IllegalArgumentException(String.format("there is already an input with name %s", outputname.getName()));
    }
    if (outputbyname.containsKey(outputname)) {
      throw new IllegalArgumentException(String.format("duplicate output name %s", outputname));
    }
    Output output = null;
    // Outputs accept analog, digital and frame-buffer; serial and inertial are input-only, so
    // addOutput with serial throws.
    switch (classname.getName()) {
      case "analog": output = new AnalogOutput(outputname, argument); break;
      case "digital": output = new DigitalOutput(outputname, argument); break;
      case "frame-buffer": output = new FrameBufferOutput(outputname, argument); break;
    }
    if (output == null) {
      throw new IllegalArgumentException(String.format("cannot create outputs of type %s", classname.getName()));
    }
    outputbyname.put(outputname, output);
  }

  /**
   * Returns null for a name that was never added as an input, including names used by outputs.
   */
  public
  Input getInput(Symbol name)
  {
    return inputbyname.get(name);
  }

  public
  Output getOutput(Symbol name)
  {
    return outputbyname.get(name);
  }

  /**
   * These are views of the maps, not snapshots, and HashMap keeps no insertion order, so devices
   * come back in no fixed order.
   */
  public
  Collection<Input> queryInputs()
  {
    return inputbyname.values();
  }

  public
  Collection<Output> queryOutputs()
  {
    return outputbyname.values();
  }
}
