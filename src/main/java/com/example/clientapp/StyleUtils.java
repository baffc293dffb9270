/*
 * Recolours an AlertDialog's title text and title divider with R.color.apptheme_color, finding
 * both views through their platform id names. Callers pass a dialog that has already been shown,
 * so those views can be found.
 */
package com.example.clientapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

public class StyleUtils {

    public static void progressDialogRestyling(Context context, AlertDialog progress) {
        Resources res = context.getResources();
        // Either view can be missing from the dialog, so each lookup is null-checked and that step
        // is skipped rather than failing.
        int titleId = res.getIdentifier("alertTitle", "id", "android");
        View title = progress.findViewById(titleId);
        if (title != null) {
        ((TextView) title).setTextColor(context.getResources().getColor(
        R.color.apptheme_color));
        }
        int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
        View titleDivider = progress.findViewById(titleDividerId);
        if (titleDivider != null) {
        titleDivider.setBackgroundColor(context.getResources().getColor(R.color.apptheme_color));
        }
    }

}
