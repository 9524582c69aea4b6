/*
 * Stand-in for the Metaps offer-wall SDK's Receiver (an ad service, not rebuilt here).
 * The SDK hands each offer result to the app through these two calls.
 */
package net.metaps.sdk;

public interface Receiver {
	boolean retrieve(int amount, TapHistory th);

	boolean finalizeOnError(TapHistory th);
}
