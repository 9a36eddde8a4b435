/*
 * Line consumer that keeps the latest valid position fix from GPRMC sentences. acceptLine drops
 * other sentences, bad checksums and fixes not marked A, and stores latitude, longitude and a UTC
 * timestamp together under the object lock. readValues returns them as three strings, returns null
 * before the first fix, or rethrows an exception reported through onException.
 */
package lisp.circuit.hardware.lowlevel;

public final class GPS
  implements LineConsumer
{
  private static final String DATETIME_TEMPLATE = "20%s-%s-%sT%s:%s:%sZ";

  private String latitude;
  private String longitude;
  private String datetime;
  private Exception exception;

  public GPS()
  {
  }

  public void acceptLine(String line)
  {
    if (line.startsWith("$GPRMC") == false)
    {
      return;
    }

    if (checkSum(line) == false)
    {
      return;
    }

    String[] tokens = line.split(",");

    synchronized(this)
    {
      try
      {
        if ("A".equals(tokens[2]) == false)
        {
          return;
        }

        // Malformed fields throw inside the try and are ignored, so the previous fix stays; the
        // three values are always replaced together.
        setValues(
          toDegrees(tokens[3]) + tokens[4],
          toDegrees(tokens[5]) + tokens[6],
          toDateTime(tokens[9],tokens[1]));
      }
      catch(Exception e)
      {
      }
    }
  }

  private void setValues(String latitude,String longitude,String datetime)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.datetime = datetime;
  }

  private static boolean checkSum(String line)
  {
    int start = line.indexOf('$');
    if (start < 0)
    {
      return false;
    }

    int end = line.lastIndexOf('*');
    if (end < 0)
    {
      return false;
    }

    if (end > line.length()-2)
    {
      return false;
    }

    int sum = 0;
    // XOR of every character strictly between the dollar sign and the asterisk, compared with the
    // hex digits after the asterisk; non-hex text there gives false.
    for (int i = start+1; i < end; ++i)
    {
      sum ^= line.charAt(i);
    }

    try
    {
      return Integer.valueOf(line.substring(end+1),16) == sum;
    }
    catch(NumberFormatException e)
    {
      return false;
    }
  }

  private static String toDegrees(String degreesminutes)
  {
    // Input is degrees followed by two-digit minutes, so 4807.038 splits into 48 and 07.038,
    // giving 48 + 7.038/60, about 48.1173.
    int idot = degreesminutes.indexOf('.');
    String degrees = degreesminutes.substring(0,idot-2);
    String minutes = degreesminutes.substring(idot-2);
    return Double.toString(Double.valueOf(degrees) + Double.valueOf(minutes)/60);
  }

  private static String toDateTime(String date,String time)
  {
    // Date is ddmmyy and time hhmmss; the two-digit year is prefixed with 20, and any fractional
    // seconds are dropped.
    return
      String.format(
        DATETIME_TEMPLATE,
        date.substring(4,6), // year
        date.substring(2,4), // month
        date.substring(0,2), // day
        time.substring(0,2), // hour
        time.substring(2,4), // minute
        time.substring(4,6));// second
  }

  @Override
  public synchronized void onException(Exception e)
  {
    exception = e;
  }

  @Override
  public synchronized Object[] readValues()
  {
    if (exception instanceof IllegalStateException)
    {
      throw (IllegalStateException)exception;
    }

    if (exception != null)
    {
      throw new IllegalStateException(exception);
    }

    if ((latitude == null) || (longitude == null) || (datetime == null))
    {
      return null;
    }

    return new Object[]{latitude,longitude,datetime};
  }
}
