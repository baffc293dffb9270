package com.example.clientapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.callbacks.RegisterCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.util.function.BooleanSupplier;

/**
 * A user signed up (and so logged in) on the aggregator stand-in, and a wait for what the app does on its threads.
 */
public class TestUser {

	public static final String PASSWORD = "secret";

	/** Points the app at the stand-in and signs up a new user with the condition COPD; returns the e-mail. */
	public static String logIn(Context ctx) {
		AggregatorStandIn.use(ctx);
		String mail = "user" + System.nanoTime() + "@example.org";
		final boolean[] done = new boolean[1];
		UserManager.getInstance_2().register(ctx, "Ada", "Rossi", mail, PASSWORD, "COPD", new RegisterCallback() {
			public void onRegisterSuccess(User u) { done[0] = true; }
			public void onRegisterError(Exception e) { throw new AssertionError(e); }
			public void onRegisterHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		await(() -> done[0]);
		return mail;
	}

	/** Idles the main looper until done holds (the HTTP calls run on real threads), at most 30 s. */
	public static void await(BooleanSupplier done) {
		try {
			for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(5)) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out");
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
