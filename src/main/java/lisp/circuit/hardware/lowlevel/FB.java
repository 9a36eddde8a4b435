package lisp.circuit.hardware.lowlevel;

/**
 * Sets grey or RGB pixels in a byte array, then shows that array with showPixels.
 */
public interface FB
{
  void initialize();
  int size();
  void setPixel(int x,int y,int grey,byte[] data);
  void setPixel(int x,int y,int r,int g,int b,byte[] data);
  void showPixels(byte[] data);
}
