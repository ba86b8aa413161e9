/*
 * Callback taking one message string through its single method.
 */
package com.talmelio.basecal.c;

public interface ResultListener {
	public abstract void onResult(String message);
}
