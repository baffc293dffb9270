package com.example.clientapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a screen or dialog shows: the texts of its visible views, and a view found by its text.
 */
public class Screens {

	/** The visible texts under root (e.g. a window's decor view), in view order; an empty field gives its hint in brackets. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		walk(root, texts, null, new ArrayList<>());
		return texts;
	}

	/** Clicks the visible view under root that shows the given text. */
	public static void click(View root, String text) {
		List<View> found = new ArrayList<>();
		walk(root, new ArrayList<>(), text, found);
		if (found.isEmpty())
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		found.get(0).performClick();
	}

	private static void walk(View v, List<String> texts, String wanted, List<View> found) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0)
				texts.add(t.getText().toString());
			else if (t.getHint() != null)
				texts.add("[" + t.getHint() + "]");
			if (t.getText().toString().equals(wanted))
				found.add(v);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), texts, wanted, found);
	}
}
