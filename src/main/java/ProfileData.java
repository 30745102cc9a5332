/*
 * Plain holder for a name, a URL, an entry vector and an index.
 */
import java.util.Vector;

final class ProfileData {
  public String name, url;
  public Vector entries;
  public int index;

  ProfileData(ChatIds owner) {
  }
}
