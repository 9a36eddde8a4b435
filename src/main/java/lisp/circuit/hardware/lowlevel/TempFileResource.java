package lisp.circuit.hardware.lowlevel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

/**
 * A class-path resource beside this class, copied into a temporary file. The preferences of this
 * package keep the file's path and version, so a later run reuses the file while both still hold.
 */
public final class TempFileResource
{
  private final String name;
  private final String extension;
  private final String version;
  private final String pathkey;
  private final String versionkey;
  private final Preferences preferences = Preferences.userNodeForPackage(TempFileResource.class);

  public TempFileResource(String name,String extension,String version,String pathkey,String versionkey)
  {
    this.name = name;
    this.extension = extension;
    this.version = version;
    this.pathkey = pathkey;
    this.versionkey = versionkey;
  }

  public void createFileIfNeeded()
  {
    String path = getPath();
    if ((path != null) && new File(path).exists() && version.equals(preferences.get(versionkey,null)))
    {
      return;
    }

    try (InputStream in = TempFileResource.class.getResourceAsStream(name + "." + extension))
    {
      File file = File.createTempFile(name,"." + extension);
      Files.copy(in,file.toPath(),StandardCopyOption.REPLACE_EXISTING);
      preferences.put(pathkey,file.getAbsolutePath());
      preferences.put(versionkey,version);
      preferences.flush();
    }
    catch(Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String getPath()
  {
    return preferences.get(pathkey,null);
  }
}
