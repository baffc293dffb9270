package com.example.clientapp.progress;

import android.app.Fragment;

import com.example.clientapp.LoginSignUpTabListener;

/**
 * Shows a tab's fragment in the shared container, as the login screen's tabs do.
 */
public class ProgressTabListener extends LoginSignUpTabListener {

    public ProgressTabListener(Fragment fragment) {
        super(fragment);
    }
}
