package com.example.clientapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the launcher activity against the aggregator stand-in, follows the screens it opens and
 * prints the one shown with its texts. A first start shows the login screen. Run by name
 * (mvn -B -q test -Dtest=StartApp); its name is outside surefire's default test patterns, so mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void firstStartShowsTheLoginScreen() throws Exception {
		AggregatorStandIn.use(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : Screens.texts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
		assertEquals(LoginSignUpActivity.class, screen.getClass());
	}
}
