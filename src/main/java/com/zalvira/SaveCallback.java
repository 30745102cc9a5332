package com.zalvira;

import unnamed.Settings;

/**
 * Receives the settings object when an edit is either saved or canceled.
 */
public interface SaveCallback
{
	void onSaved(Settings settings);
	
	void onCanceled(Settings settings);
}
