/*
 * Draws a push button as a raised box with white top and left edges, a light grey fill and darker
 * grey bottom and right edges. The label is centred in black, and key presses go straight to View.
 */
package com.zalvira.gui;

import javax.microedition.lcdui.Graphics;

public class Button extends View {
	public String label = "";
	
	public Button() {}
	
	public Button(String label) {
		this.label = label;
	}
	
	public Button(int x, int y, int w, int h, String label) {
		super(x, y, w, h);
		this.label = label;
	}
	
	public void onPaintClient(GraphicsEx g) {
		g.setColor(0xffffff);
		g.drawLine(0, 0, getClientWidth() - 1, 0);
		g.drawLine(0, 0, 0, getClientHeight() - 1);
		
		g.setColor(0xececec);
		g.fillRect(1, 1, getClientWidth() - 2, getClientHeight() - 2);
		
		g.setColor(0xa4a4a4);
		g.drawLine(0, getClientHeight() - 1, getClientWidth() - 1, getClientHeight() - 1);
		g.drawLine(getClientWidth() - 1, 0, getClientWidth() - 1, getClientHeight() - 1);
		
		g.setColor(0);
		// The baseline is centred vertically. With a client height of 20 and a font baseline
		// position of 12, the text is drawn at y = (20 + 12) / 2 = 16.
		Skin.fontControl.drawString(g, label, getClientWidth() / 2, (getClientHeight() + Skin.fontControl.getBaselinePosition()) / 2, Graphics.BASELINE | Graphics.HCENTER);
	}
	
	public void onKeyPressed(int keyCode) {
		super.onKeyPressed(keyCode);
	}
}
