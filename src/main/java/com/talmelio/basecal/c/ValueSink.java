package com.talmelio.basecal.c;

/**
 * Takes either a number or text. Implementations decide how the two relate.
 */
public interface ValueSink {
	public abstract void setNumber(int number);
	public abstract void setText(String words);
}
