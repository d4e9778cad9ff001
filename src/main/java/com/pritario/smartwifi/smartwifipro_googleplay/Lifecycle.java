package com.pritario.smartwifi.smartwifipro_googleplay;

/**
 * Callbacks a component receives as its owner moves through its lifecycle.
 */
public interface Lifecycle {

	/**
	 * Called when the owner resumes.
	 */
	public abstract void onResume () ;

	/**
	 * Called when the owner pauses.
	 */
	public abstract void onPause () ;

	/**
	 * Called when the owner is destroyed.
	 */
	public abstract void onDestroy () ;
}
