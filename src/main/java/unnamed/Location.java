/*
 * Holds a named point with a description, a URL and coordinates. writeTo and readFrom store only
 * the name, latitude and longitude, in that order, so description and url are neither written nor
 * restored and keep their current values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Geographic location for geo data support
public final class Location
{
    public String name = "";
    public String description = "";
    public String url = "";
    public double latitude;
    public double longitude;

    public Location()
    {
    }

    public Location(String name, String description, String url, double lat, double lon)
    {
        this.name = name;
        this.description = description;
        this.url = url;
        this.latitude = lat;
        this.longitude = lon;
    }

    public final void writeTo(DataOutputStream stream) throws IOException
    {
        // DataOutputStream.writeUTF throws NullPointerException if name is null.
        stream.writeUTF(name);
        stream.writeDouble(latitude);
        stream.writeDouble(longitude);
    }

    public final void readFrom(DataInputStream stream) throws IOException
    {
        name = stream.readUTF();
        latitude = stream.readDouble();
        longitude = stream.readDouble();
    }
}
