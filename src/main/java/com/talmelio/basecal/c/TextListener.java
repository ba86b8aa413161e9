package com.talmelio.basecal.c;

/**
 * Two separate callbacks for a word. Which one fires is up to the caller.
 */
public interface TextListener {
	public abstract void onPrimary(String word);
	public abstract void onSecondary(String word);
}
