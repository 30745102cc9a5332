/*
 * Draws a check box image with an optional shared check mark and a wrapped caption to its right.
 * The checked state is toggled by the fire key action or by a pointer press and release at the
 * same point. The caption is re-wrapped when the view is resized, using the width left after the
 * box image.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CheckBox extends View {
	/**
	 * Shared by all check boxes. While it is null, a checked box shows no mark.
	 */
	public static Image checkImage = null;

	public String caption = "";
	public boolean checked = false;
	public Vector captionLines = new Vector();

	/**
	 * Remembers where the pointer went down so onPointerReleased can tell a tap from a drag.
	 */
	private int pressX, pressY;

	public CheckBox() {
	}

	public CheckBox(String caption) {
		this.caption = caption;
	}

	public CheckBox(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public static int getPreferredHeight() {
		// Tall enough for either one caption line or the box image, whichever is larger.
		return Math.max(Skin.fontControl.getHeight(), Theme.getDefaultThemeImage("imgCheckBox").getHeight());
	}

	public int getHeightToFit() {
		return Math.max(captionLines.size() * Skin.fontControl.getHeight(), Theme.getDefaultThemeImage("imgCheckBox").getHeight());
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public static void setCheckImage(Image image) {
		checkImage = image;
	}

	public static Image getCheckImage() {
		return checkImage;
	}

	public final int getOffsetX() {
		return 0;
	}

	public final int getOffsetY() {
		return 0;
	}

	public final void paintOverlay(GraphicsEx g) {
	}

	public final void paintUnderlay(GraphicsEx g) {
	}

	public void onPaintClient(GraphicsEx g) {
		Image cbimg;
		if (hasFocus() && hasShowFocus())
			cbimg = Theme.getDefaultThemeImage("imgCheckBoxSelected");
		else
			cbimg = Theme.getDefaultThemeImage("imgCheckBox");

		g.drawImage(cbimg, 0, getClientHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
		// The mark is centred horizontally on the box image and vertically in the client area.
		if (checked && checkImage != null)
			g.drawRegion(checkImage, 0, 0, checkImage.getWidth(), checkImage.getHeight(), 0, cbimg.getWidth() / 2,
			             getClientHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		Theme.setColor(g, "colorControlText");
		// The caption starts 4 pixels after the box image, the same gap used when wrapping.
		Utils.drawStringLines(g, Skin.fontControl, captionLines, cbimg.getWidth() + 4, 0);
	}

	public void onKeyPressed(int keyCode) {
		// 32007: fire action
		if (KeyMapper.getKeyAction(keyCode) == 32007) {
			checked = !checked;
			invalidate();
		} else
			super.onKeyPressed(keyCode);
	}

	public void onKeyRepeated(int keyCode) {
		// A held key repeats the press, so the fire action toggles the box again on each repeat.
		onKeyPressed(keyCode);
	}

	public boolean onPointerPressed(int x, int y) {
		pressX = x;
		pressY = y;
		// Capturing the pointer routes the matching release to this view even if the pointer moves
		// off it.
		if (getParentWindow() != null)
			getParentWindow().setPointerCaptureView(this);
		return false;
	}

	public void onPointerReleased(int x, int y) {
		// Toggle only when released at the same position it was pressed
		if (pressX == x && pressY == y) {
			checked = !checked;
			if (getParentWindow() != null) {
				getParentWindow().setFocusView(this);
				getParentWindow().j();
			}
		}
	}

	public void onSizeChanged() {
		updateCaptionLines();
	}

	public final void updateCaptionLines() {
		// For example, with a client width of 100 and a 16-pixel box image, the caption wraps to
		// 100 - 16 - 4 = 80 pixels.
		captionLines = Utils.wrapString(Skin.fontControl, getClientWidth() - Theme.getDefaultThemeImage("imgCheckBox").getWidth() - 4, 0, caption);
	}
}
