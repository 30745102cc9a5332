package com.zalvira.util.encoders;

/**
 * Hexadecimal encoding, lower case.
 */
public class Hex
{
	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public static byte[] encode(byte[] data)
	{
		byte[] out = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			out[2 * i] = DIGITS[(data[i] >> 4) & 15];
			out[2 * i + 1] = DIGITS[data[i] & 15];
		}
		return out;
	}
}
