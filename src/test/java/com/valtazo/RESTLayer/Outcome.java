package com.valtazo.RESTLayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * What an app callback reported. The HTTP calls run on real threads and their callbacks on the main looper, so
 * await() idles that looper until the first report comes.
 */
class Outcome<T> {

	private T value;
	private Exception error;
	private boolean done;

	void ok(T result) {
		if (!done)
			value = result;
		done = true;
	}

	void fail(Exception e) {
		if (!done)
			error = e;
		done = true;
	}

	T await() throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !done; Thread.sleep(5)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the callback never came");
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (error != null)
			throw error;
		return value;
	}
}
