package com.talmelio.basecal.c;

/**
 * Toggle that callers use to ask the implementer to show or hide.
 */
public interface VisibilityListener {
	public abstract void show();
	public abstract void hide();
}
