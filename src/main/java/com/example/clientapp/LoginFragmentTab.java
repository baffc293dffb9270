package com.example.clientapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Login tab: e-mail and password; its buttons call loginClick / forgotPassword on LoginSignUpActivity.
 */
public class LoginFragmentTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_fragment_tab, container, false);
	}
}
