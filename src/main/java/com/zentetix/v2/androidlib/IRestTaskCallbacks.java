package com.zentetix.v2.androidlib;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The two callbacks every REST task of the app implements. They live in this non-generic interface
 * rather than in the generic {@link AsyncTask}: most tasks extend AsyncTask raw, and a raw subclass
 * sees the members declared in a generic class erased, so a generic-typed
 * {@code onPrePostExecute(CopyOnWriteArrayList<...>)} declared there would clash with the
 * subclasses' overrides.
 */
public interface IRestTaskCallbacks {

	/** Shows the parsed rows. Called by the task itself (usually through runOnUiThread). */
	void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result);

	/** The request URL; callers run {@code task.execute(task.setupRequest())}. */
	String setupRequest();
}
