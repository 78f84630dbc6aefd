package com.velbevik.view.component.police;

/**
 * Interface for a loader.
 * 
 * @param <T> the type of the data that must be returned.
 */
public interface AsyncLoader<T> {
	/**
	 * Load the data. Runs in the background.
	 * 
	 * @return the loaded data
	 */
	T load();
	
	/**
	 * Checks if the there's data available.
	 * 
	 * @param data parameter previously returned by the load() method 
	 * @return true if successful, false otherwise.
	 */
	boolean isSuccessful(T data);
	
	/**
	 * Return if the task can run or not at the moment the UI dispatches the 
	 * task
	 *  
	 * @return true if the task can run
	 */
	boolean canStart();
	
	/**
	 * Called to prepare the task before running. Must run in the UI thread.
	 */
	void onPrepare();
}
