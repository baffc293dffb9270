/*
 * Handles the server's reply to a login request. On an HTTP failure it forwards the exception to
 * the LoginCallback. Otherwise it parses the user from the body and copies the profile, the
 * credentials, the token and the expiry into the local user record. It then marks that record
 * logged in, saves it and hands the parsed user to onLoginSuccess. Any exception while parsing or
 * saving ends in onLoginError instead.
 */
package com.valtazo.RESTLayer;

import android.content.Context;
import android.util.Log;

import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.LoginCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ERelations;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.util.List;
import java.util.Map;

final class LoginRestTaskCallback extends RESTTasks.RestTaskCallback{
	final UserManager userManager;
	private final LoginCallback callback;
	private Context context;
	private String uName;
	private String pwd;

	public LoginRestTaskCallback(UserManager manager, Context ctx,String userName,String password,LoginCallback callback){
		// RestTaskCallback is an inner class of RESTTasks, so its constructor needs an enclosing
		// instance; this binds it to the given manager.
		manager.super();
		this.userManager = manager;
		this.callback = callback;
		this.context = ctx;
		this.uName = userName;
		this.pwd = password;
	}
	@Override
	public void onTaskComplete(Response result) {
		Log.d("TEST", "Response from Login");
		if(result.hasHTTPException()){
			HTTPException except = result.getException();
			callback.onLoginHTTPError(except);
		}
		else{

			try{
				User user = userManager.patientFromJSON(result.body);
				/*
				 * Save token and user data in the local db
				 * */
				Map<String,List<String>> headersMap = result.getHeaders();
				// Only the first value of the Authorized-By and Expires headers is kept. A missing
				// header makes get return null, and the resulting exception lands in onLoginError.
				List<String> headerValueAuthToken = headersMap.get("Authorized-By");
				String token = headerValueAuthToken.get(0);
				List<String> headerValueExpire = headersMap.get("Expires");
				String expire = headerValueExpire.get(0);
				UserDBEntry usr = new UserDBEntry(context);
				usr.firstName = user.getPersonalData().getFirstName();
				usr.lastName = user.getPersonalData().getLastName();
				usr.dateOfBirth = user.getPersonalData().getDateOfBirth();
				usr.eMail = uName;
				usr.password = pwd;
				// The condition is optional in the server's user, so the record's condition is
				// only assigned when one is present.
				if(user.getPersonalData().getCondition()!=null)
					usr.condition = user.getPersonalData().getCondition().getValue();
				usr.aggregatorID = String.valueOf(user.getId());
				usr.selfURI = userManager.extractLink(user.getHypermedia(), ERelations.SELF).getHref();
				usr.token = token;
				usr.expire = expire;
				// login() runs before save(), so whatever state login() sets is part of the saved
				// record that isLoggedIn later reads.
				usr.login();
				usr.save();
				callback.onLoginSuccess(user); //Return the logged user
			}catch(Exception e){
				e.printStackTrace();
				callback.onLoginError(e);
			}

		}
	}
}
