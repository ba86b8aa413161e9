package com.talmelio.basecal.c;

/**
 * Told when a link is to be opened, and when it is shown.
 */
public interface TextListener {
	public abstract void onOpenLink(String link);
	public abstract void onLinkShown(String link);
}
