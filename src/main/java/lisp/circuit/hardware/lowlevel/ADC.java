package lisp.circuit.hardware.lowlevel;

/**
 * Input device contract: call initialize, then readValues for integer readings.
 */
public interface ADC
{
  void initialize();
  int[] readValues();
}
