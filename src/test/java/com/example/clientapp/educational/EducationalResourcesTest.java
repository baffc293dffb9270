/*
 * Puts educational resources on the COPD condition through ConditionManager, then checks how the
 * screens show them. addToCopd posts one resource and waits for the server; shown and lists read
 * the rows of the educational screen's list. One test checks that articles and videos land in
 * separate action bar tabs and that tapping a video opens it in the web view. It also checks that
 * only that video's view count rises in the local database. The other test checks that a cached
 * factoid is shown by FactoidActivity.
 */
package com.example.clientapp.educational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.clientapp.R;
import com.example.clientapp.TestUser;
import com.example.clientapp.WebViewContentActivity;
import com.example.clientapp.factoid.FactoidActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourceStruct;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourcesDB;
import com.valtazo.RESTLayer.callbacks.AddEducationalCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Educational;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's condition's (COPD) resources, added as the server's administrators would, on the screens. */
@RunWith(RobolectricTestRunner.class)
public class EducationalResourcesTest {

	private Context ctx;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
	}

	/**
	 * The type both prefixes the name, made unique with System.nanoTime, and is sent as the
	 * resource type; the description is "About " plus the text, which the factoid test expects as
	 * the suggestion.
	 */
	private String addToCopd(String type, String text, String url) {
		Educational e = new Educational();
		e.setName(type + " " + System.nanoTime());
		e.setType(type);
		e.setText(text);
		e.setDescription("About " + text);
		e.setUrlOfContent(url);
		final boolean[] added = new boolean[1];
		ConditionManager.getInstance_2().addEducationalToCondition(ctx, "COPD", e, new AddEducationalCallback() {
			public void onAddEducationalSuccess() { added[0] = true; }
			public void onAddEducationalError(Exception ex) { throw new AssertionError(ex); }
			public void onAddEducationalHTTPError(HTTPException ex) { throw new AssertionError(ex.getErrorMessage()); }
		});
		// Returns only after the success callback ran; either error callback fails the test.
		TestUser.await(() -> added[0]);
		return e.getName();
	}

	/** The resources the tab's list shows. */
	private static List<EducationalResourceStruct> shown(EducationalResourcesActivity a) {
		// Each adapter item is an EducationalResourceStruct; without an adapter the result is
		// empty.
		ListView list = a.findViewById(R.id.reminderList);
		List<EducationalResourceStruct> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add((EducationalResourceStruct) list.getAdapter().getItem(i));
		return rows;
	}

	private static boolean lists(EducationalResourcesActivity a, String name) {
		return shown(a).stream().anyMatch(r -> r.educational.getName().equals(name));
	}

	@Test
	public void articlesAndVideosAreListedInTheirTabsAndOpenInTheWebView() {
		String article = addToCopd("article", "Inhaler use", "example.org/inhaler");
		String video = addToCopd("video", "Breathing", "https://example.org/breathing.mp4");
		EducationalResourcesActivity a = Robolectric.buildActivity(EducationalResourcesActivity.class).setup().get();
		// The list fills asynchronously, so the test waits for the article; the video must not be
		// on the first tab.
		TestUser.await(() -> lists(a, article));
		assertFalse(lists(a, video));

		ActionBar bar = a.getActionBar();
		// Tab index 1 holds the videos.
		bar.selectTab(bar.getTabAt(1));
		TestUser.await(() -> lists(a, video));
		assertFalse(lists(a, article));

		ListView list = a.findViewById(R.id.reminderList);
		// Finds the video's row by name; the wait above ensured it is listed.
		int row = 0;
		while (!shown(a).get(row).educational.getName().equals(video))
			row++;
		shadowOf(list).performItemClick(row);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewContentActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row's URL is passed unchanged as the "url" extra.
		assertEquals("https://example.org/breathing.mp4", open.getStringExtra("url"));
		WebViewContentActivity web = Robolectric.buildActivity(WebViewContentActivity.class, open).setup().get();
		assertEquals("https://example.org/breathing.mp4", shadowOf((WebView) web.findViewById(R.id.content_web_view)).getLastLoadedUrl());
		// Every cached video has zero visualizations except the one opened, which has exactly one.
		for (EducationalResourceStruct r : new EducationalResourcesDB(ctx).getAllEducationalsofType("video"))
			assertEquals(r.educational.getName().equals(video) ? 1 : 0, r.nVisualizations);
	}

	@Test
	public void theFactoidOfTheDayIsShown() {
		// COPD's only factoid: no other test adds one.
		String name = addToCopd("factoid", "Walking helps breathing", "example.org/walk");
		// The app caches the condition's resources when the user opens the educational screen.
		Robolectric.buildActivity(EducationalResourcesActivity.class).setup();
		// Waits until the cache holds a factoid, the one just added.
		TestUser.await(() -> !new EducationalResourcesDB(ctx).getAllEducationalsofType("factoid").isEmpty());

		// What the daily factoid notification opens.
		FactoidActivity f = Robolectric.buildActivity(FactoidActivity.class, new Intent(ctx, FactoidActivity.class)).setup().get();
		// The factoid's name becomes the title, its text the fact and its description the
		// suggestion.
		assertEquals(name, f.getTitle().toString());
		assertEquals("Walking helps breathing", ((TextView) f.findViewById(R.id.tvFact)).getText().toString());
		assertEquals("About Walking helps breathing", ((TextView) f.findViewById(R.id.tvSuggestion)).getText().toString());
		((ViewGroup) f.findViewById(R.id.tvFact).getParent()).getChildAt(2).performClick(); // OK
		// Pressing OK finishes the activity.
		assertTrue(f.isFinishing());
	}
}
