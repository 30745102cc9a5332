/*
 * Pairs one decoded frame image with its display delay in milliseconds.
 */
package com.zalvira.gui.util;

import javax.microedition.lcdui.Image;

public final class GifFrame {
    public Image image;
    public int delay;
    
    public GifFrame( Image im, int del ) {
        image = im;
        delay = del;
    }
}
