package net.daum.adam.publisher;

/**
 * Plain stand-in for the Ad@m SDK's (obfuscated) ad-failed listener interface (the SDK is not
 * available here). Nothing in the stand-ins ever calls it.
 */
public interface s {
	void a();
}
