package lisp.circuit.hardware.lowlevel;

/**
 * Frame buffer. Pixels are set in a caller-supplied byte array, which showPixels then displays.
 */
public interface FB
{
  void initialize();
  int size();
  void setPixel(int row,int col,int rgb565,byte[] data);
  void setPixel(int row,int col,int r,int g,int b,byte[] data);
  void showPixels(byte[] data);
}
