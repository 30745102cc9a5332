/**
 * Declares a named, sized byte sink whose output is copied into caller arrays.
 */
public interface MacParameters
{
	String getName();

	int getSize();

	void writeByte(byte in);
	void writeBytes(byte[] in, int offset, int count);
	int readBytes(byte[] out, int outOff);

	void flush();

}
