/*
 * Handles the server's reply to a registration request in two stages. First it parses the created
 * user and fills in the given name, the surname and the condition looked up by its label. It
 * stores the credentials, token, expiry and self link in the local user record, marked as logged
 * in. Then it sends the whole user as JSON to that user's UPDATE link with the new token. Only the
 * reply to this second request produces onRegisterSuccess.
 */
package com.valtazo.RESTLayer;

import android.content.Context;
import android.util.Log;

import com.valtazo.RESTLayer.cache.persistence.ConditionsDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.RegisterCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.exceptions.LinkNotFoundException;
import com.valtazo.RESTLayer.marshalling.model.ERelations;
import com.valtazo.RESTLayer.marshalling.model.Link;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.util.List;
import java.util.Map;

final class RegisterRestTaskCallback extends RESTTasks.RestTaskCallback{
	final UserManager userManager;
	private final RegisterCallback callback;
	private Context context;
	private String uName;
	private String uSurname;
	private String email;
	private String pwd;
	private String cond;
	
	public RegisterRestTaskCallback(UserManager manager, Context ctx,String userName,String userSurname,String eMail,String password,String condition,RegisterCallback callback){
		// RestTaskCallback is an inner class of RESTTasks, so the superclass constructor needs the
		// manager as its enclosing instance.
		manager.super();
		this.userManager = manager;
		this.callback = callback;
		this.context = ctx;
		this.uName = userName;
		this.uSurname = userSurname;
		this.email = eMail;
		this.pwd = password;
		this.cond = condition;
	}
	
	public void onTaskComplete(Response result) {
		if(result.hasHTTPException()){
			HTTPException except = result.getException();
			callback.onRegisterHTTPError(except);
		}
		else{
			try{
				User user = userManager.patientFromJSON(result.body); //extracting from the returned json string
				user.getPersonalData().setFirstName(uName);
				user.getPersonalData().setLastName(uSurname);
				ConditionsDB cdb = new ConditionsDB(context);
				// The condition label is turned into a condition object through the local
				// conditions table, while the record below keeps the raw label string.
				user.getPersonalData().setCondition(cdb.getConditionFromLabel(cond));
				/*
				 * Save token in the local database
				 */
				Map<String,List<String>> headersMap = result.getHeaders();
				// Token and expiry come from the first value of each response header; a missing
				// header raises an exception that the outer catch turns into onRegisterError.
				List<String> headerValueAuthToken = headersMap.get("Authorized-By");
				String token = headerValueAuthToken.get(0);
				List<String> headerValueExpire = headersMap.get("Expires");
				String expire = headerValueExpire.get(0);
				UserDBEntry usr = new UserDBEntry(context);
				usr.firstName = user.getPersonalData().getFirstName();
				usr.lastName = user.getPersonalData().getLastName();
				usr.eMail = email;
				usr.password = pwd;
				usr.condition = cond;
				usr.aggregatorID = String.valueOf(user.getId());
				usr.selfURI = userManager.extractLink(user.getHypermedia(), ERelations.SELF).getHref();
				usr.token = token;
				usr.expire = expire;
				usr.login();
				usr.save();

				Link updatelink;
				try {
					// The local record is already saved and marked logged in at this point, so a
					// missing UPDATE link or a failed follow-up still leaves the user logged in
					// locally.
					updatelink = userManager.extractLink(user.getHypermedia(), ERelations.UPDATE);
					String newPersonalData = null;
					try {
						newPersonalData = userManager.patientToJSON(user);
					} catch (Exception e) {
						callback.onRegisterError(e);
						return;
					}
					Request request = new Request();
					request.setLink(updatelink);
					request.setBody(newPersonalData);
					// The follow-up update is authorised with the token that came with the
					// registration reply and was just stored.
					request.addHeader("Authorized-By", usr.token);
					request.addHeader("Content-Type", "application/json");
					// Created through userManager because RESTTask and RestTaskCallback are inner
					// classes of RESTTasks and need an enclosing instance.
					RESTTasks.RESTTask updateTask = userManager.new RESTTask(request,userManager.new RestTaskCallback(){
						@Override
						public void onTaskComplete(Response result) {
							if(result.hasHTTPException()){
								HTTPException except = result.getException();
								callback.onRegisterHTTPError(except);
							}
							else{
								Log.d("TEST", "UserManager: PersonalData updated");	
								try {
									User updatedUser = userManager.patientFromJSON(result.body);
									// The user handed to the caller is the one parsed from the
									// update reply, not the locally modified object.
									callback.onRegisterSuccess(updatedUser);
								} catch (Exception e) {
									callback.onRegisterError(e);
								}
							}
						}
					});
					updateTask.execute();
				} catch (LinkNotFoundException e) {
					e.printStackTrace();
					callback.onRegisterError(e);
				}

			}catch(Exception e){
				callback.onRegisterError(e);
			}
		}
	}
}
