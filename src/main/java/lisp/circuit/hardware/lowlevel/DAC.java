package lisp.circuit.hardware.lowlevel;

/**
 * Output device contract: call initialize, then writeValues with integers.
 */
public interface DAC
{
  void initialize();
  void writeValues(int[] writings);
}
