/*
 * Draws a fixed information screen. paintViewArea fills the window with a solid blue background,
 * centres the logo image, puts the version line at the top and three text lines along the bottom.
 * keyPressed returns to the roster window on one mapped key action. The constructor sets only the
 * title and the left softkey label, and showNotify does nothing.
 */
package com.zalvira;

import com.zalvira.gui.DeviceInfo;
import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.xhtml.Renderer;

import javax.microedition.lcdui.Graphics;

public class AboutWindow extends Window {

    public AboutWindow()
    {
        super(StringLocalizer.translate("About"));
		new Renderer();
		setLeftSoftkeyTitle(StringLocalizer.translate("Close"));
    }


    public void paintViewArea(GraphicsEx g)
    {
        String infoStr = StringLocalizer.translate("Running on") + " " + DeviceInfo.getPlatform();
        
        String versionStr = "Version " + Instango.midletVersion;
        
        // The suffix is added only when isProVersion reports true, so the same midletVersion can
        // be drawn in two forms.
        if(Instango.isProVersion())
        	versionStr += " Pro";

		g.setColor(34, 118, 202);
		g.fillRect(0, 0, c_3(), d());

		g.setColor(255, 255, 255);
		
		g.drawImage(Instango.logoImg, getViewAreaWidth() / 2, getTopBarHeight() + getViewAreaHeight() / 2, Graphics.VCENTER|Graphics.HCENTER);
		Skin.fontDefault.drawString(g, versionStr, c_3() / 2, d(0) + 5, Graphics.HCENTER | Graphics.TOP);
		
		// All three bottom lines start from the same base offset and are anchored at BOTTOM, so
		// subtracting 2, 1 and 0 font heights stacks them upward: this line is the highest, and
		// the platform line is the lowest.
		Skin.fontDefault.drawString(g, "www.messenger.example", c_3() / 2, d(getViewAreaHeight()) - 5 - 2 * Skin.fontDefault.getHeight(), Graphics.HCENTER|Graphics.BOTTOM);
		Skin.fontDefault.drawString(g, "(c) Example Software 2006-2008", c_3() / 2, d(getViewAreaHeight()) - 5 - 1 * Skin.fontDefault.getHeight(), Graphics.HCENTER|Graphics.BOTTOM);
		Skin.fontDefault.drawString(g, infoStr, c_3() / 2, d(getViewAreaHeight()) - 5 - 0 * Skin.fontDefault.getHeight(), Graphics.HCENTER|Graphics.BOTTOM);

    }

    
    public void showNotify()
    {
    }


    public void keyPressed(int keyCode)
    {
        int action = KeyMapper.getKeyAction(keyCode);
        // Only action 32001 leaves the screen; every other key goes to Window's default handling.
        if(action == 32001)
        {
            setActiveWindow(Instango.rosterWindow);
            return;
        }
        
        super.keyPressed(keyCode);
    }
    
}
