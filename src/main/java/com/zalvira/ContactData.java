/*
 * Holds the data kept per contact: a chat history Vector and an avatar image with its hash, plus
 * two smaller copies built whenever the avatar is set. store and load write and read only the
 * avatar, in the same field order, so the history lives only for the session. load goes through
 * setAvatar, so the small copies are rebuilt from the stored pixels rather than stored themselves.
 */
package com.zalvira;

import com.zalvira.gui.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * What is kept per JID: the avatar with its hash, and the chat history of this session.
 * Only the avatar is stored.
 */
public class ContactData
{
	/**
	 * Callers add {sender, text, time} arrays here; clearHistory empties this same Vector, so a
	 * reference taken from getMessages stays live.
	 */
	private Vector messages = new Vector();
	private Image avatar;
	private Image avatarSmall;
	private Image avatarScaled;
	private String avatarHash;

	public Vector getMessages()
	{
		return this.messages;
	}

	public void clearHistory()
	{
		this.messages.removeAllElements();
	}

	public Image getAvatar()
	{
		return this.avatar;
	}

	public Image getAvatarSmall()
	{
		return this.avatarSmall;
	}

	public Image getAvatarScaled()
	{
		return this.avatarScaled;
	}

	public String getAvatarHash()
	{
		return this.avatarHash;
	}

	public void setAvatar(Image image, String hash)
	{
		this.avatar = image;
		this.avatarHash = hash;
		// Both copies are derived here from the full image, so setting a null image clears all
		// three images while the hash is kept as given.
		this.avatarSmall = image == null ? null : Utils.resizeImageToFit(image, 32, 32, Utils.SLOW_RESAMPLE);
		this.avatarScaled = image == null ? null : Utils.resizeImageToFit(image, 48, 48, Utils.SLOW_RESAMPLE);
	}

	/**
	 * Format: boolean avatar present; then width, height, the ARGB pixels and the UTF hash ("" for
	 * none).
	 */
	public void store(DataOutputStream out) throws IOException
	{
		out.writeBoolean(this.avatar != null);
		if (this.avatar != null)
		{
			int w = this.avatar.getWidth(), h = this.avatar.getHeight();
			// A w by h avatar gives w*h ints; a 48 by 48 image writes 2304 ints, 9216 bytes after
			// the two shorts.
			int[] rgb = new int[w * h];
			this.avatar.getRGB(rgb, 0, w, 0, 0, w, h);
			out.writeShort(w);
			out.writeShort(h);
			for (int i = 0; i < rgb.length; i++)
				out.writeInt(rgb[i]);
			// A null hash is written as the empty string, and load turns an empty string back into
			// null.
			out.writeUTF(this.avatarHash == null ? "" : this.avatarHash);
		}
	}

	public void load(DataInputStream in) throws IOException
	{
		if (in.readBoolean())
		{
			int w = in.readShort(), h = in.readShort();
			int[] rgb = new int[w * h];
			for (int i = 0; i < rgb.length; i++)
				rgb[i] = in.readInt();
			String hash = in.readUTF();
			// Alpha processing is on because store wrote full ARGB values.
			setAvatar(Image.createRGBImage(rgb, w, h, true), hash.length() == 0 ? null : hash);
		}
	}
}
