/*
 * Two-method callback that receives a Settings object on save or on cancel.
 */
package com.zalvira;

import com.zalvira.gui.util.Settings;

public interface SaveCallback
{
	void onSaved(Settings settings);
	
	void onCanceled(Settings settings);
}
