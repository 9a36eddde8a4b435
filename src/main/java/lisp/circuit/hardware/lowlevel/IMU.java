package lisp.circuit.hardware.lowlevel;

/**
 * Input device contract: call initialize, then readValues for integer readings.
 */
public interface IMU
{
  void initialize();
  int[] readValues();
}
