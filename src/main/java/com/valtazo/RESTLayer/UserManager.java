/*
 * Acts as the single shared controller for the logged-in user's resources on a hypermedia REST
 * server: registration, login, token refresh, profile, events and their local cache, linked
 * accounts, goals and reminders. Nearly every operation is a chain of asynchronous callbacks.
 * getUser first calls refreshToken to reuse or renew the stored token, then fetches the user from
 * the self link saved at login, and the user's hypermedia then yields the link for the actual
 * request. Login and registration instead start at getBaseLinks, which reads the entry point from
 * stored settings. Requests run through RESTTask, and Gson converts model objects to and from
 * JSON.
 */
package com.valtazo.RESTLayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.valtazo.RESTLayer.cache.persistence.CacheEventsDB;
import com.valtazo.RESTLayer.cache.persistence.CacheUpdateInfo;
import com.valtazo.RESTLayer.cache.persistence.EventDBEntry;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.AddAccountCallback;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.DeleteGoalCallback;
import com.valtazo.RESTLayer.callbacks.DeleteReminderCallback;
import com.valtazo.RESTLayer.callbacks.GetAccountCallback;
import com.valtazo.RESTLayer.callbacks.GetAccountKeysCallback;
import com.valtazo.RESTLayer.callbacks.GetAccountsCallback;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetLinksCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.callbacks.GetUserCallback;
import com.valtazo.RESTLayer.callbacks.LoginCallback;
import com.valtazo.RESTLayer.callbacks.ModifyGoalCallback;
import com.valtazo.RESTLayer.callbacks.ModifyReminderCallback;
import com.valtazo.RESTLayer.callbacks.RefreshTokenCallback;
import com.valtazo.RESTLayer.callbacks.RegisterCallback;
import com.valtazo.RESTLayer.callbacks.UpdateUserCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.exceptions.LinkNotFoundException;
import com.valtazo.RESTLayer.marshalling.model.AccountsData;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.ERelations;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Hypermedia;
import com.valtazo.RESTLayer.marshalling.model.Link;
import com.valtazo.RESTLayer.marshalling.model.Methods;
import com.valtazo.RESTLayer.marshalling.model.PersonalData;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.RESTLayer.marshalling.model.SecretMap;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 *This class represents a singleton, that acts like a controller for all operations on the User
 *aggregate.
 *The model is represented using POJO, so JSON marshalling/unmarshalling is done using Gson. 
 *
 *operations like update need the entire resource to be sent to the application, so i've created an utility
 *function called extractLink, that receives an hypermedia, and extract the link for the specified relation.
 */

public class UserManager extends RESTTasks {	
	
	/**
	 * Created on the first getInstance_2 call and reused afterwards; the private constructor
	 * leaves this as the only way to obtain an instance.
	 */
	private static UserManager instance = null;

	/**
	 * Returns the same shared instance as getInstance_2, typed as RESTTasks.
	 */
	public static RESTTasks getInstance(){
		return getInstance_2();
	}

	private UserManager(){
	
	}

	/**
	 * The instance is created without locking; the first call creates it and every later call
	 * returns that same object.
	 */
	public static UserManager getInstance_2(){
		if(instance == null){
			instance = new UserManager();
		}
		return instance;
	}
	/**
	 * Method that predicate the user is logged 
	 *@param ctx reference to the context of the application
	 * */
	public boolean isLoggedIn(Context ctx){
		// Delegates to the local user record, whose logged-in state is set by a successful login
		// or registration.
		UserDBEntry usr = new UserDBEntry(ctx);
		return usr.isLoggedIn();
	}
	
	/**
	 * Method to retrieve the base links through the GetLinksCallback object 
	 * @param ctx  reference to the context of the application
	 * @param callback callback object provided from the client
	 * */
	public void getBaseLinks(Context ctx,final  GetLinksCallback callback){
		Link getUserlink = new Link();
		try {
			Settings stgs = new Settings(ctx);
			// The entry point URL comes from the AG_ENTRY_POINT setting. If that setting is
			// absent, reading value1 throws, and the outer catch reports it through
			// onGetLinksError before any request is sent.
			SettingsDBEntry sr = stgs.getSettingFromKey("AG_ENTRY_POINT");
			getUserlink.setHref(sr.value1);
			getUserlink.setMethod(Methods.GET);
			getUserlink.setResourceType("application/json");
			Request request = new Request();
			request.setLink(getUserlink);
			Log.d("TEST", "RESTTASK -> GetBaseLinks");

			// Carries the context so the settings store can be opened when the reply arrives on
			// the callback.
			final class ActualRestTaskCallback extends RestTaskCallback{

				private Context context;

				public ActualRestTaskCallback(Context ctx) {
					context = ctx;
				}


				public void onTaskComplete(Response result) {
					Log.d("TEST", "GetUser -> onTaskComplete");
					if(result.hasHTTPException()){
						HTTPException except = result.getException();
						callback.onGetLinksHTTPError(except);
					}
					else{
						try{
							Gson gson = new Gson();
							Hypermedia hypermedia = gson.fromJson(result.body, Hypermedia.class);

							Settings st = new Settings(context);
							SettingsDBEntry userlogin = st.getSettingFromKey("USER_LOGIN_URL");
							// The login URL is stored only when no such setting exists yet, so the
							// first discovered value stays in place. refreshToken later reads it
							// instead of fetching the base links again. A reply without a LOGIN
							// link fails as a whole with onGetLinksError, even for registration.
							if(userlogin==null){
								st.newSetting("USER_LOGIN_URL", extractLink(hypermedia, ERelations.LOGIN).getHref(), "");
							}
							callback.onGetLinksSuccess(hypermedia);

						}catch(Exception e){
							Log.e("Errore in parserizzazione", e.toString());
							callback.onGetLinksError(e);
						}

					}
				}
			}

			// The request runs asynchronously; this method returns before any callback method
			// fires.
			RestTaskCallback actual = new ActualRestTaskCallback(ctx);
			RESTTask getRequest = new RESTTask(request, actual);
			getRequest.execute();
		}
		catch (Exception e){
			e.printStackTrace();
			callback.onGetLinksError(e);
		}
	}

	/**
	 * Method to execute the registration of a user, through the RegisterCallback object 
	 * @param ctx reference to the context of the application
	 * @param userName name of the user
	 * @param userSurname surname of the user
	 * @param eMail	email address of the user
	 * @param password	password of the user 
	 * @param condition	clinical condition of the user
	 * @param callback callback object provided from the client
	 * */
	public void register(Context ctx,final String userName,final String userSurname,final String eMail,
			final String password,final String condition,final RegisterCallback callback){

		try{
			Log.d("TEST", "Get Base Link");
			// Captures the registration data so it is still available when the base links arrive.
			final class ActualGetLinksCallback extends GetLinksCallback{
				private Context context;
				private String uName;
				private String uSurname;
				private String email;
				private String pwd;
				private String cond;
				public ActualGetLinksCallback(Context ctx,String userName,String userSurname,String eMail,String password,String condition) {
					context = ctx;
					uName = userName;
					uSurname = userSurname;
					email = eMail;
					pwd = password;
					cond = condition;
				}

				public void onGetLinksSuccess(Hypermedia hyp) {	
					Link registerlink;
					if(hyp!=null){
						Log.d("TEST", "onGetLinkSuccess");
						try {
							registerlink = extractLink(hyp, ERelations.REGISTER);
						} catch (LinkNotFoundException e) {
							e.printStackTrace();
							callback.onRegisterError(e);
							Log.d("TEST", "hypermedia not found!");
							return;
						}
						String requestBody = "username="+formEncode(email)+"&password="+formEncode(pwd);
						Request request = new Request();
						request.setLink(registerlink);
						request.setBody(requestBody);
						request.addHeader("Content-Type", registerlink.getResourceType());
						Log.d("TEST", "Ask for user registration!");
						// Name, surname and condition are not part of this request;
						// RegisterRestTaskCallback adds them with a follow-up update once the
						// account exists.
						RestTaskCallback newCallback = new RegisterRestTaskCallback(UserManager.this,context,uName,uSurname,email,pwd,cond,callback);
						RESTTask updateTask = new RESTTask(request, newCallback);
						updateTask.execute();
					}else{
						callback.onRegisterError(new Exception("No hypermedia found!"));
					}

				}
				@Override
				public void onGetLinksHTTPError(HTTPException exception) {
					callback.onRegisterHTTPError(exception);
					Log.d("TEST", "onGetLinksHTTPError");
				}
				@Override
				public void onGetLinksError(Exception exception) {
					callback.onRegisterError(exception);
					Log.d("TEST", "onGetLinksError");
				}
			}
			// The try covers only building and starting the chain; later failures reach the caller
			// through the local class's error methods.
			getBaseLinks(ctx, new ActualGetLinksCallback(ctx,userName,userSurname,eMail,password,condition));	
		} catch (Exception e){
			e.printStackTrace();
			callback.onRegisterError(e);
		}

	}
	
	/**
	 * Method to execute the login of a user, through the LoginCallback object 
	 * @param ctx  reference to the context of the application
	 * @param userName  name of the user
	 * @param password  password of the user
	 * @param callback callback object provided from the client
	 * */
	public void login(Context ctx,final String userName,final String password, final LoginCallback callback){
		Log.d("TEST", "UserManager ask for user with authorization");
		// Same shape as the registration chain: the base links are fetched first, then a
		// form-encoded POST goes to the LOGIN link.
		final class ActualGetLinksCallback extends GetLinksCallback{
			private Context context;
			private String uName;
			private String pwd;
			public ActualGetLinksCallback(Context ctx,String userName,String password) {
				context = ctx;
				uName = userName;
				pwd = password;
			}

			public void onGetLinksSuccess(Hypermedia hyp) {	
				Link loginlink;
				Log.d("TEST", "Entry Point Get Links");
				if(hyp!=null){
					Log.d("TEST", "onGetLinkSuccess");
					try {
						loginlink = extractLink(hyp, ERelations.LOGIN);
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onLoginError(e);
						Log.d("TEST", "hypermedia not found!");
						return;
					}
					// The userName argument is sent as the username field, encoded the same way as
					// in registration.
					String requestBody = "username="+formEncode(uName)+"&password="+formEncode(pwd);
					Request request = new Request();
					request.setLink(loginlink);
					request.setBody(requestBody);
					request.addHeader("Content-Type", loginlink.getResourceType());
					Log.d("TEST", "Ask for user login!");
					// LoginRestTaskCallback stores the email and password locally, and
					// refreshToken later reuses them to obtain new tokens.
					RestTaskCallback newCallback = new LoginRestTaskCallback(UserManager.this,context,uName,pwd,callback);
					RESTTask updateTask = new RESTTask(request, newCallback);
					updateTask.execute();
				}else{
					callback.onLoginError(new Exception("No hypermedia found!"));
				}

			}
			@Override
			public void onGetLinksHTTPError(HTTPException exception) {
				callback.onLoginHTTPError(exception);
				Log.d("TEST", "onGetLinksHTTPError");
			}
			@Override
			public void onGetLinksError(Exception exception) {
				callback.onLoginError(exception);
				Log.d("TEST", "onGetLinksError");
			}
		}
		getBaseLinks(ctx, new ActualGetLinksCallback(ctx,userName,password));	

	}
	
	/**
	 * Method to refresh the token of a user, through the RefreshTokenCallback object
	 * @param ctx reference to the context of the application
	 * @param callback  callback object provided from the client
	 * */
	public void refreshToken(Context ctx, final RefreshTokenCallback callback){
		// Without a logged-in local record there are no stored credentials to log in with, so the
		// call fails at once without any request.
		UserManager userManager = getInstance_2();
		if (!userManager.isLoggedIn(ctx)){
			Exception e = new Exception("The user is not logged in!");
			callback.onRefreshTokenError(e);
			return;
		}
		/*
		 * Check of the validity of the token, if it is valid call the callback passing the token
		 * otherwise refresh the token
		 */
		Settings stgs;
		UserDBEntry u = new UserDBEntry(ctx);
		try {
			Log.d("TOKEN TEST",u.expire);
			// A token is reused only if it stays valid for at least two more minutes. With an
			// expiry of 10:00, a check at 09:57 gives 09:59, which is before 10:00, so the stored
			// token is returned. At 09:58:30 the shifted time 10:00:30 is not before it, so a
			// refresh follows.
			Date expireDate = DateUtils.toDate(u.expire);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, 2);
			Date currentDate = c.getTime();
			Log.d("TOKEN TEST",DateUtils.toISO8601(currentDate));
			if (currentDate.before(expireDate)){
				Log.d("TEST", "No need to refresh token");
				callback.onRefreshTokenSuccess(u.token);
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Link authlink = new Link();
		try {
			stgs = new Settings(ctx);
			SettingsDBEntry sr;
			// Relies on USER_LOGIN_URL having been stored by getBaseLinks during an earlier login
			// or registration. If it is absent, the resulting exception is reported through
			// onRefreshTokenError.
			sr = stgs.getSettingFromKey("USER_LOGIN_URL");
			authlink.setHref(sr.value1);
			authlink.setMethod(Methods.POST);
			authlink.setRel(ERelations.LOGIN);
			authlink.setResourceType("application/json");
			// Refreshing means logging in again with the email and password kept in the local
			// record.
			String requestBody = "username="+formEncode(u.eMail)+"&password="+formEncode(u.password);
			Request request = new Request();
			request.setLink(authlink);
			request.setBody(requestBody);
			// The link is built here, so the form Content-Type is set explicitly rather than taken
			// from the link's resource type.
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addHeader("Accept", "application/json");
			Log.d("TEST", "UserManager ask for authentication token refresh");
			final class ActualRestTaskCallback extends RestTaskCallback{

				private Context context;

				public ActualRestTaskCallback(Context ctx) {
					context = ctx;
				}


				public void onTaskComplete(Response result) {
					if(result.hasHTTPException()){
						HTTPException except = result.getException();
						callback.onRefreshTokenHTTPError(except);
					}
					else{
						try{
							// Only the headers of the reply are used and the body is ignored. A
							// missing Authorized-By or Expires header ends in onRefreshTokenError.
							Map<String,List<String>> headersMap = result.getHeaders();
							List<String> headerValueAuthToken = headersMap.get("Authorized-By");
							String token = headerValueAuthToken.get(0);
							List<String> headerValueExpire = headersMap.get("Expires");
							String expire = headerValueExpire.get(0);
							/*
							 * Update the token and the expire date in the local db	
							 */
							UserDBEntry usr = new UserDBEntry(context);
							// Saving the new token matters because every later request reads
							// usr.token from a freshly created record.
							usr.token = token;
							usr.expire = expire;
							usr.save();
							Log.d("TEST", "UserManager receives authentication Token");
							//callBack with token
							callback.onRefreshTokenSuccess(token);

						}catch(Exception e){
							e.printStackTrace();
							callback.onRefreshTokenError(e);
						}
					}
				}
			}
			RestTaskCallback actual = new ActualRestTaskCallback(ctx);
			RESTTask getRequest = new RESTTask(request, actual);
			getRequest.execute();
		}
		catch (Exception e){
			e.printStackTrace();
			callback.onRefreshTokenError(e);
		}
	}

	/**
	 * Method to get the profile of the logged user, through the GetUserCallback object
	 * @param ctx reference to the context of the application
	 * @param userName name of the user
	 * @param userSurname	surname of the user
	 * @param callback	callback object provided from the client
	 */
	public void getUser(Context ctx,final String userName,final String userSurname, final GetUserCallback callback){
		// Every user-scoped operation starts here: the token is made valid first, and only then is
		// the user resource requested.
		final class ActualRefreshTokenCallback extends RefreshTokenCallback{
			Context context;
			public ActualRefreshTokenCallback(Context ctx){
				context = ctx;
			}
			@Override
			public void onRefreshTokenSuccess(String token) {
				Log.d("TEST", "Token Refreshed");
				Link getUserlink = new Link();
				try {
					/*
					 * take user uri and token from local storage (set at login)
					 * and create a get request
					 */
					UserDBEntry usr = new UserDBEntry(context);
					// The self URI and token come from the local record written at login or
					// registration, and possibly updated by refreshToken just before this call.
					getUserlink.setHref(usr.selfURI);
					getUserlink.setMethod(Methods.GET);
					getUserlink.setRel(ERelations.SELF);
					getUserlink.setResourceType("application/json");
					Request request = new Request();
					request.setLink(getUserlink);
					request.addHeader("Authorized-By",usr.token);
					Log.d("TEST", "RESTTASK -> GetUser");
					final class ActualRestTaskCallback extends RestTaskCallback{
						ActualRestTaskCallback(){

						}
						public void onTaskComplete(Response result) {
							Log.d("TEST", "GetUser -> onTaskComplete");
							if(result.hasHTTPException()){
								HTTPException except = result.getException();
								callback.onGetUserHTTPError(except);
							}
							else{
								try{
									User user = patientFromJSON(result.body);
									callback.onGetUserSuccess(user);
								}catch(Exception e){
									callback.onGetUserError(e);
								}

							}
						}
					}
					RestTaskCallback actual = new ActualRestTaskCallback();
					RESTTask getRequest = new RESTTask(request, actual);
					getRequest.execute();
				}
				catch (Exception e){
					e.printStackTrace();
					callback.onGetUserError(e);
				}			
			}
			@Override
			public void onRefreshTokenHTTPError(HTTPException exception) {
				Log.d("TEST", "Failed: "+exception.getStatusCode()+" "+exception.getErrorMessage());
				callback.onGetUserHTTPError(exception);
			}
			@Override
			public void onRefreshTokenError(Exception exception) {
				Log.d("TEST", "Failed: "+exception.getMessage());
				callback.onGetUserError(exception);			
			}
		}
		// The whole chain is asynchronous, so both success and failure reach the GetUserCallback
		// later, from the refresh or the fetch.
		refreshToken(ctx, new ActualRefreshTokenCallback(ctx));
	}

	/**
	 * Method to update the personal data of logged user, through the UpdateUserCallback object
	 * @param context reference to the context of the application
	 * @param firstname  name of the user
	 * @param lastname  surname of the user
	 * @param dateOfBirth	birth date of the user
	 * @param condition		clinical condition of the user
	 * @param callback  callback object provided from the client
	 * */
	public void updatePersonalData(Context context,final String firstname ,final String lastname, final String dateOfBirth, final ClinicalCondition  condition, final UpdateUserCallback callback){
		/*
		 * get the user (refreshing the authentication token if needed) -->
		 * extract the user update uri
		 * --> send on this uri the personal data retrived from Application layer --> retrive the personal data serializing the User in the answer of
		 * the request
		 */
		Log.d("TEST","UserManager: request Personal Data update");
		// Holds the new values in a PersonalData object until the current user arrives.
		final class ActualGetUserCallback extends GetUserCallback{
			PersonalData pd = new PersonalData();
			Context context;
			public ActualGetUserCallback(Context ctx, String firstName, String lastName, String dateOfBirth, ClinicalCondition cond){
				pd.setFirstName(firstName);
				pd.setLastName(lastName);
				pd.setCondition(cond);
				pd.setDateOfBirth(dateOfBirth);
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(final User user) {
				Log.d("TEST", "onGetUserSuccess");
				if (user != null){
					Link updatelink;
					try {
						// The UPDATE link is looked up before any field changes, so a missing link
						// leaves the fetched user untouched and is reported through
						// onUpdateUserError.
						updatelink = extractLink(user.getHypermedia(), ERelations.UPDATE);
						// Only first name, last name, condition and birth date are replaced. Every
						// other field of the fetched user, including its hypermedia, is sent back
						// as it was received.
						user.getPersonalData().setFirstName(pd.getFirstName());
						user.getPersonalData().setLastName(pd.getLastName());
						user.getPersonalData().setCondition(pd.getCondition());
						user.getPersonalData().setDateOfBirth(pd.getDateOfBirth());
						String newPersonalData = null;
						try {
							newPersonalData = patientToJSON(user);
						} catch (Exception e) {
							callback.onUpdateUserError(e);
							return;
						}
						Request request = new Request();
						request.setLink(updatelink);
						request.setBody(newPersonalData);
						// A fresh record is read here so the header carries the token that the
						// preceding refresh may just have saved.
						UserDBEntry userDB = new UserDBEntry(context);
						request.addHeader("Authorized-By", userDB.token);
						request.addHeader("Content-Type", "application/json");
						RESTTask updateTask = new RESTTask(request,new RestTaskCallback(){
							@Override
							public void onTaskComplete(Response result) {
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onUpdateUserHTTPError(except);
								}
								else{ 
									Log.d("TEST", "UserManager: PersonalData updated");
									try {
										User updatedUser = patientFromJSON(result.body);
										//updating local informations
										UserDBEntry updtusr = new UserDBEntry(context); 
										updtusr.firstName = updatedUser.getPersonalData().getFirstName();
										updtusr.lastName = updatedUser.getPersonalData().getLastName();
										// The local record is refreshed from the server's reply
										// rather than from the requested values. If the reply has
										// no condition, getValue throws and the error reaches
										// onUpdateUserError after the server has already accepted
										// the update.
										updtusr.condition = updatedUser.getPersonalData().getCondition().getValue();
										updtusr.dateOfBirth = updatedUser.getPersonalData().getDateOfBirth();
										updtusr.save();
										callback.onUpdateUserSuccess(updatedUser);
									} catch (Exception e) {
										callback.onUpdateUserError(e);
									}
								}
							}
						});
						updateTask.execute();
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onUpdateUserError(e);
					}					
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onUpdateUserHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onUpdateUserError(exception);
				Log.d("TEST", "onGetUserError");
			}
		}
		// Starts the chain: refresh the token, fetch the current user, then send the modified
		// user.
		getUser(context,"userId","password", new ActualGetUserCallback(context,firstname,lastname,dateOfBirth,condition));
	}

	/**
	 * Method to update the cache of events of the logged user , through the GetEventsCallback object
	 * @param context reference to the context of the application
	 * @param callback callback object provided from the client
	 */
	public void updateCache(Context context,final GetEventsCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{	
			Context context;
			public ActualGetUserCallback(Context ctx){
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("TEST", "ActualGetCallback onDataReceived");
				if (user != null){
					Log.d("TEST", "nome utente recuperato: "+user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: "+user.getPersonalData().getLastName());
					Log.d("TEST", "RESTTASK -> GetEvents");
					Link evtslink;
					try {

						CacheUpdateInfo cui = new CacheUpdateInfo(context);
						// The server is queried only when the cache info reports the cache as
						// stale. When it is current, the method returns without invoking any
						// callback method.
						if(!cui.isCacheUpToDate()){
							CacheEventsDB cedb;
							cedb = new CacheEventsDB(context);
							cedb.LoadFromCache();
							// fails if the cache holds no valid id for the last updated event
							Long.parseLong(cedb.lastUpdatedEvent());
							// The query example spans a single instant: start and end are both the
							// current time in ISO 8601, posted as JSON to the EVENTS_QUERY link.
							Event exEvent = new Event();
							exEvent.setStartTime(DateUtils.toISO8601(System.currentTimeMillis()));
							exEvent.setEndTime(DateUtils.toISO8601(System.currentTimeMillis())); 
							evtslink = extractLink(user.getHypermedia(), ERelations.EVENTS_QUERY);
							Request request = new Request();
							request.setLink(evtslink);
							String requestBody;
							try {
								requestBody = eventToJSON(exEvent);
							} catch (Exception e) {
								callback.onGetEventsError(e);
								return;				
							}
							request.setBody(requestBody);
							UserDBEntry usr = new UserDBEntry(context);
							request.addHeader("Authorized-By", usr.token);
							request.addHeader("Accept","application/json");
							request.addHeader("Content-Type","application/json");
							final class EventsRestTaskCallback extends RestTaskCallback{
								EventsRestTaskCallback(){

								}
								public void onTaskComplete(Response result) {
									Log.d("TEST", "GetEvents -> onTaskComplete");
									if(result.hasHTTPException()){
										HTTPException except = result.getException();
										callback.onGetEventsHTTPError(except);
									}
									else{
										Events eventList = null;
										try{
											eventList = eventListFromJSON(result.body);
										}catch(Exception e){
											callback.onGetEventsError(e);
											return;
										}
										// The caller receives the events before the cache is
										// rewritten, so a failure while writing the cache is not
										// reported to it.
										callback.onGetEventsSuccess(eventList);
										CacheEventsDB cache;
										cache = new CacheEventsDB(context);
										cache.eraseCache(); //erase local cache of events and write new obtained cache
										Events events = eventList;
										Iterator<Event> i = events.getEvents().iterator();
										while (i.hasNext()){
											Event item = i.next();
											// Each event gets its own database entry, filled from
											// the parsed event and saved one by one after the old
											// cache has been erased.
											EventDBEntry evDB = new EventDBEntry(context);								
											evDB.fillUp(item);
											evDB.Save();
										}
										// Marks the cache as updated through CacheUpdateInfo; a
										// false return is only logged.
										CacheUpdateInfo cui = new CacheUpdateInfo(context);
										if (!cui.updateCacheInfo()){
											Log.e("TEST", "error on writing on DB");
										}
									}
								}
							}
							RestTaskCallback actual = new EventsRestTaskCallback();
							RESTTask getRequest = new RESTTask(request, actual);
							getRequest.execute();
						}
					} catch (LinkNotFoundException e1) {
						e1.printStackTrace();
						callback.onGetEventsError(e1);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onGetEventsHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onGetEventsError(exception);
				Log.d("TEST", "onGetUserError");			
			}
		}
		getUser(context, "userId","password", new ActualGetUserCallback(context));
	}

	/**
	 * Method to get a list of events of the logged user, through the GetEventsCallback object
	 * @param context reference to the context of the application
	 * @param callback  callback object provided by the caller
	 */
	public void getEvents(Context context,final GetEventsCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{	
			Context context;
			public ActualGetUserCallback(Context ctx){
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(final User user) {
				Log.d("TEST", "ActualGetCallback onDataReceived");
				if (user != null){
					Log.d("TEST", "nome utente recuperato: "+user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: "+user.getPersonalData().getLastName());
					Log.d("TEST", "RESTTASK -> GetEvents");
					Link evtslink;
					try {						

						// A plain GET on the EVENTS link with only the auth header; unlike
						// updateCache, nothing is written to the local cache.
						evtslink = extractLink(user.getHypermedia(), ERelations.EVENTS);

						Request request = new Request();
						request.setLink(evtslink);
						
						UserDBEntry usr = new UserDBEntry(context);
						request.addHeader("Authorized-By", usr.token);
						
						final class EventsRestTaskCallback extends RestTaskCallback{
							EventsRestTaskCallback(){

							}
							public void onTaskComplete(Response result) {
								Log.d("TEST", "GetEvents -> onTaskComplete");
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onGetEventsHTTPError(except);
								}
								else{
									Events eventList = null;
									try{
										eventList = eventListFromJSON(result.body);
									}catch(Exception e){
										callback.onGetEventsError(e);
										return;
									}
									callback.onGetEventsSuccess(eventList);
								}
							}
						}
						RestTaskCallback actual = new EventsRestTaskCallback();
						RESTTask getRequest = new RESTTask(request, actual);
						getRequest.execute();
					} catch (LinkNotFoundException e1) {
						e1.printStackTrace();
						callback.onGetEventsError(e1);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onGetEventsHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onGetEventsError(exception);		
				Log.d("TEST", "onGetUserError");
			}
		}
		getUser(context, "userId","password",new ActualGetUserCallback(context));
	}
	
	/**
	 * Method to get a list of events of the logged user, that satisfy a certain example through the GetEventsCallback object
	 * @param context reference to the context of the application
	 * @param exampleEvent the event that will be used as an example for the query
	 * @param callback  callback object provided by the caller
	 */
	public void getEventsByExample(Context context,final Event exampleEvent,final GetEventsCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{	
			Context context;
			Event exEv;
			public ActualGetUserCallback(Context ctx,Event exampleEvent){
				context = ctx;
				exEv = exampleEvent;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("TEST", "ActualGetCallback onDataReceived");
				if (user != null){
					Log.d("TEST", "nome utente recuperato: "+user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: "+user.getPersonalData().getLastName());
					Log.d("TEST", "RESTTASK -> GetEvents");
					Link evtslink;
					try {						
						// Same as getEvents, except that the example event is posted as JSON to
						// EVENTS_QUERY and the server decides which events match.
						evtslink = extractLink(user.getHypermedia(), ERelations.EVENTS_QUERY);
						Request request = new Request();
						request.setLink(evtslink);
						String requestBody;
						try {
							requestBody = eventToJSON(exEv);
						} catch (Exception e) {
							callback.onGetEventsError(e);
							return;				
						}
						request.setBody(requestBody);
						UserDBEntry usr = new UserDBEntry(context);
						request.addHeader("Authorized-By", usr.token);
						request.addHeader("Accept","application/json");
						request.addHeader("Content-Type","application/json");
						final class EventsRestTaskCallback extends RestTaskCallback{
							EventsRestTaskCallback(){

							}
							public void onTaskComplete(Response result) {
								Log.d("TEST", "GetEvents -> onTaskComplete");
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onGetEventsHTTPError(except);
								}
								else{
									Events eventList;
									try{
										eventList = eventListFromJSON(result.body);
									}catch(Exception e){
										callback.onGetEventsError(e);
										return;
									}
									callback.onGetEventsSuccess(eventList);
								}
							}
						}
						RestTaskCallback actual = new EventsRestTaskCallback();
						RESTTask getRequest = new RESTTask(request, actual);
						getRequest.execute();
					} catch (LinkNotFoundException e1) {
						e1.printStackTrace();
						callback.onGetEventsError(e1);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onGetEventsHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onGetEventsError(exception);		
				Log.d("TEST", "onGetUserError");
			}
		}
		getUser(context, "userId","password",new ActualGetUserCallback(context,exampleEvent));
	}

	/**
	 * Method to add the events that corresponds to the set of data registered by the user
	 * @param context reference to the context of the application
	 * @param evts set of events
	 * @param callback callback object provided from the client
	 */
	public void addEvents(Context context,final Events evts,final  AddEventsCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{
			Events events;
			Context context;
			public ActualGetUserCallback(Events evts,Context ctx){
				events = evts;
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("TEST", "ActualGetCallback onDataReceived");
				if (user != null){
					Link addEventslink;
					Log.d("TEST", "nome utente recuperato: "+user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: "+user.getPersonalData().getLastName());
					try {
						// The events are posted as JSON to the ADD_EVENTS link. Success is judged
						// only by the absence of an HTTP error, and the reply body is not read.
						addEventslink = extractLink(user.getHypermedia(), ERelations.ADD_EVENTS);
						String requestBody = null;
						try {
							requestBody = eventsToJSON(events); 
						} catch (Exception e) {
							callback.onAddEventsError(e);
						}
						UserDBEntry usr = new UserDBEntry(context);
						Request request = new Request();
						request.addHeader("Authorized-By",usr.token);
						request.addHeader("Content-Type", "application/json");
						request.setBody(requestBody);
						request.setLink(addEventslink);
						Log.d("TEST", "UserManager getUser: lounch RESTTASK->GetTask");
						final class ActualAddEventsCallback extends RestTaskCallback{
							ActualAddEventsCallback(){
							}
							public void onTaskComplete(Response result) {
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onAddEventsHTTPError(except);
								}
								else{
									Log.d("TEST", "Events added");
									callback.onAddEventsSuccess();
								}
							}
						}
						RESTTask getTask = new RESTTask(request,new ActualAddEventsCallback());
						getTask.execute();
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onAddEventsError(e);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onAddEventsHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onAddEventsError(exception);
				Log.d("TEST", "onGetUserError");
			}
		}
		getUser(context, "userId","password",new ActualGetUserCallback(evts,context));
	}

	/**
	 * Method to get a list of the linked accounts of the logged user 
	 * @param context reference to the context of the application
	 * @param callback  callback object provided from the client
	 */
	public void getAccounts(Context context,final GetAccountsCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{	
			Context context;
			public ActualGetUserCallback(Context ctx){
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("TEST", "ActualGetCallback onDataReceived");
				if (user != null){
					Log.d("TEST", "nome utente recuperato: "+user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: "+user.getPersonalData().getLastName());
					Log.d("TEST", "RESTTASK -> GetAccounts");
					Link accountlink;
					try {						
						// The accounts list is read from the ACCOUNTS link of the fetched user and
						// passed on as parsed.
						accountlink = extractLink(user.getHypermedia(), ERelations.ACCOUNTS);
						Request request = new Request();
						request.setLink(accountlink);
						UserDBEntry usr = new UserDBEntry(context);
						request.addHeader("Authorized-By", usr.token);
						final class AccountsRestTaskCallback extends RestTaskCallback{
							AccountsRestTaskCallback(){

							}
							public void onTaskComplete(Response result) {
								Log.d("TEST", "GetAccounts -> onTaskComplete");
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onGetAccountsHTTPError(except);
								}
								else{
									AccountsData accountList = null;
									try{
										accountList = accountListFromJSON(result.body);
									}catch(Exception e){
										callback.onGetAccountsError(e);
										return;
									}
									callback.onGetAccountsSuccess(accountList);
								}
							}
						}
						RestTaskCallback actual = new AccountsRestTaskCallback();
						RESTTask getRequest = new RESTTask(request, actual);
						getRequest.execute();
					} catch (LinkNotFoundException e1) {
						e1.printStackTrace();
						callback.onGetAccountsError(e1);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onGetAccountsHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onGetAccountsError(exception);		
				Log.d("TEST", "onGetUserError");
			}
		}
		getUser(context, "userId","password",new ActualGetUserCallback(context));
	}

	/**
	 * Method to get a list of the keys of the aggregator linked accounts of the logged user 
	 * @param context reference to the context of the application
	 * @param callback callback object provided from the client
	 */
	public void getAccountKeys(Context context,final GetAccountKeysCallback callback){
		// Built on getAccounts, so the same token refresh and user fetch run first.
		UserManager userManager = UserManager.getInstance_2();
		userManager.getAccounts(context, new GetAccountsCallback(){

			@Override
			public void onGetAccountsSuccess(AccountsData accounts) {
				Set<String> acs = new HashSet<String>();
				// A null account map gives an empty set. Duplicate keys collapse into a single
				// entry, and the set's iteration order is unspecified.
				if (accounts.getAccounts() != null){
					Iterator<SecretMap.Secret> secrets = accounts.getAccounts().getSecret().iterator();
					while (secrets.hasNext()){
						SecretMap.Secret scrt = secrets.next();
						acs.add(scrt.getKey());
					}
				}
				callback.onGetAccountKeysSuccess(acs);
				Log.d("TEST", "onGetAccountsSuccess");
			}

			@Override
			public void onGetAccountsHTTPError(HTTPException exception) {
				callback.onGetAccountKeysHTTPError(exception);
				Log.d("TEST", "onGetAccountsHTTPError");
			}

			@Override
			public void onGetAccountsError(Exception exception) {
				callback.onGetAccountKeysError(exception);
				Log.d("TEST", "onGetAccountsError");
			}			
		});
	}
	
	/**
	 * Method to get a specified aggregator linked account of the logged user 
	 * @param context reference to the context of the application
	 * @param callback callback object provided from the client
	 * @param accountKey key of the requested account
	 */
	public void getAccount(Context context,final String accountKey,final GetAccountCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{	
			Context context;
			String accountKey;
			public ActualGetUserCallback(Context ctx, String key){
				context = ctx;
				accountKey = key;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("TEST", "ActualGetCallback onDataReceived");
				if (user != null){
					Log.d("TEST", "nome utente recuperato: "+user.getPersonalData().getFirstName());
					Log.d("TEST", "cognome utente recuperato: "+user.getPersonalData().getLastName());
					Log.d("TEST", "RESTTASK -> GetAccounts");
					Link accountlink;
					try {						
						// Fetches the whole accounts list and searches it locally for the
						// requested key, since only the list resource is linked from the user.
						accountlink = extractLink(user.getHypermedia(), ERelations.ACCOUNTS);
						Request request = new Request();
						request.setLink(accountlink);
						UserDBEntry usr = new UserDBEntry(context);
						request.addHeader("Authorized-By", usr.token);
						final class AccountsRestTaskCallback extends RestTaskCallback{
							AccountsRestTaskCallback(){

							}
							public void onTaskComplete(Response result) {
								Log.d("TEST", "GetAccounts -> onTaskComplete");
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onGetAccountHTTPError(except);
								}
								else{
									try{
										AccountsData accountList = accountListFromJSON(result.body);
										// A reply without an accounts map makes getAccounts()
										// return null, and the resulting exception is reported
										// through onGetAccountError.
										Iterator<SecretMap.Secret> secrets = accountList.getAccounts().getSecret().iterator();
										SecretMap.Secret scrt;
										// Linear search comparing each secret's key with
										// accountKey until one is equal; an empty or exhausted
										// list yields "Account not found!". For keys [a, b] and
										// accountKey b, the loop reads a, then b, and reports b.
										do{
											if(!secrets.hasNext()){
												Exception notFoundEx = new Exception("Account not found!");
												callback.onGetAccountError(notFoundEx);
												return;
											}
											scrt = secrets.next();
										}while(!(scrt.getKey().equals(accountKey)));
										callback.onGetAccountSuccess(scrt);
									}catch(Exception e){
										callback.onGetAccountError(e);
									}
								}
							}
						}
						RestTaskCallback actual = new AccountsRestTaskCallback();
						RESTTask getRequest = new RESTTask(request, actual);
						getRequest.execute();
					} catch (LinkNotFoundException e1) {
						e1.printStackTrace();
						callback.onGetAccountError(e1);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onGetAccountHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onGetAccountError(exception);		
				Log.d("TEST", "onGetUserError");
			}
		}
		getUser(context, "userId","password",new ActualGetUserCallback(context,accountKey));
	}
	
	/**
	 * Method to add a new aggregator linked account to the logged user 
	 * @param context reference to the context of the application
	 * @param callback callback object provided from the client
	 * @param account key(not the value) of the new wanted account
	 */
	public void addAccount(Context context,final SecretMap.Secret account,final AddAccountCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{
			SecretMap.Secret account;
			Context context;
			public ActualGetUserCallback(SecretMap.Secret secret,Context ctx){
				account = secret;
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("TEST", "onGetUserSuccess");
				if (user != null){	
					// Reads the current accounts, appends the new secret, and writes the whole
					// list back through the accounts resource's own UPDATE link.
					final class ActualGetAccountsCallback extends GetAccountsCallback{
						User user;
						SecretMap.Secret account;
						Context context;
						public ActualGetAccountsCallback(User usr, SecretMap.Secret secret, Context ctx) {
							user = usr;
							account = secret;
							context = ctx;
						}
						@Override
						public void onGetAccountsSuccess(AccountsData accounts) {
							// A user without any linked account first gets an empty map, so the
							// new secret can be appended to it.
							if (accounts.getAccounts()==null){
								accounts.setAccounts(new SecretMap());
							}
							// The secret is added as given; an existing entry with the same key is
							// neither checked nor replaced here.
							accounts.getAccounts().getSecret().add(account);						
							Link addAccountsLink;
							try {
								// The write-back link comes from the accounts resource's
								// hypermedia, not from the user's.
								addAccountsLink = extractLink(accounts.getHypermedia(), ERelations.UPDATE);
								String requestBody = null;
								try {
									requestBody = accountsToJSON(accounts); 
								} catch (Exception e) {
									callback.onAddAccountError(e);
								}
								Log.d("REQUESTBODY", "accounts update request prepared");
								UserDBEntry usr = new UserDBEntry(context);
								Request request = new Request();
								request.addHeader("Authorized-By",usr.token);
								request.addHeader("Content-Type", "application/json");
								request.setBody(requestBody);
								request.setLink(addAccountsLink);
								final class AddAccountsRestTaskCallback extends RestTaskCallback{
									AddAccountsRestTaskCallback(){

									}
									@Override
									public void onTaskComplete(Response result) {
										if(result.hasHTTPException()){
											callback.onAddAccountHTTPError(result.getException());
											return;
										}
										try{
											// The reply is parsed only to confirm that it is valid
											// accounts JSON; the parsed data is discarded.
											accountListFromJSON(result.body);
										}catch(Exception e){
											callback.onAddAccountError(e);
											return;
										}
										callback.onAddAccountSuccess();

									}
								}
								RestTaskCallback actual = new AddAccountsRestTaskCallback();
								RESTTask getRequest = new RESTTask(request, actual);
								getRequest.execute();
							} catch (LinkNotFoundException e) {
								e.printStackTrace();
								callback.onAddAccountError(e);
							}
						}
						@Override
						public void onGetAccountsHTTPError(HTTPException exception) {
							callback.onAddAccountHTTPError(exception);
							Log.d("TEST", "onGetAccountsHTTPError");
						}
						@Override
						public void onGetAccountsError(Exception exception) {
							callback.onAddAccountError(exception);
							Log.d("TEST", "onGetAccountsError");
						}
					}
					// getAccounts starts its own token refresh and user fetch, so on this path the
					// user is fetched twice.
					getAccounts(context,new ActualGetAccountsCallback(user,account,context));		
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				callback.onAddAccountHTTPError(exception);
				Log.d("TEST", "onGetUserHTTPError");
			}
			@Override
			public void onGetUserError(Exception exception) {
				callback.onAddAccountError(exception);
				Log.d("TEST", "onGetUserError");
			}
		}
		getUser(context, "userId", "password", new ActualGetUserCallback(account,context));
	}
	
	/**
	 * Method to add a set of goals added by the user 
	 * @param context reference to the context of the application
	 * @param goals set of new goals
	 * @param callback callback object provided from the client
	 */
	public void addGoals(Context context,final Goals goals,final AddGoalCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{
			Goals goals;
			Context context;
			public ActualGetUserCallback(Context ctx,Goals gs){
				goals = gs;
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("ACT_SECRET", "onGetConditionSuccess");
				if (user != null){
					Link addGoalLink;
					try {
						// Goals are posted as JSON to the ADD_GOALS link; success means only that
						// no HTTP error came back.
						addGoalLink = extractLink(user.getHypermedia(), ERelations.ADD_GOALS);
						String requestBody;
						try {
							// This catch also covers building and starting the request, and
							// reports any such failure through onAddGoalError.
							requestBody = goalsToJSON(goals);
							UserDBEntry usr = new UserDBEntry(context);
							Request request = new Request();
							request.addHeader("Content-Type", "application/json");
							request.addHeader("Authorized-By", usr.token);
							request.setBody(requestBody);
							request.setLink(addGoalLink);
							final class ActualAddGoalCallback extends RestTaskCallback{
								ActualAddGoalCallback(){
								}
								public void onTaskComplete(Response result) {
									if(result.hasHTTPException()){
										HTTPException except = result.getException();
										callback.onAddGoalHTTPError(except);
									}
									else{
										callback.onAddGoalSuccess();
									}
								}
							}
							RESTTask getTask = new RESTTask(request,new ActualAddGoalCallback());
							getTask.execute();
						} catch (Exception e) {
							callback.onAddGoalError(e);
						}
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onAddGoalError(e);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetConditionHTTPError");
				callback.onAddGoalHTTPError(exception);
			}
			@Override
			public void onGetUserError(Exception exception) {
				Log.d("ACT_SECRET", "onGetConditionError");  
				callback.onAddGoalError(exception);
			}
		}
		getUser(context, "userId", "password", new ActualGetUserCallback(context,goals));
	}
	
	/**
	 * Method to modify the detail of a certain goal chosen by the user
	 * @param context reference to the context of the application
	 * @param goal new details for an existing goal
	 * @param callback callback object provided from the client
	 */
	public void modifyGoal(Context context,final Goal goal, final ModifyGoalCallback callback){
		final class ActualGetGoalsCallback extends GetGoalsCallback{
			Goal goal;
			Context context;
			public ActualGetGoalsCallback(Context ctx,Goal g){
				goal = g;
				context = ctx;
			}
			@Override
			public void onGetGoalsSuccess(Goals goals) {
				Log.d("ACT_SECRET", "onGetGoalSuccess");
				if (goals != null){
					// The goal is looked up in the list fetched from the server, because each
					// goal's own UPDATE link comes from its hypermedia there.
					Iterator<Goal> goalsList = goals.getGoals().iterator();
					while (goalsList.hasNext()){
						Goal sg = goalsList.next();
						// The first goal with a matching id is updated and the method returns. A
						// list without a match gives "Goal not found!", and a null list from
						// getGoals ends without any callback.
						if (sg.getId()==goal.getId()){
							Link modifyGoalLink;
							try {
								// The link is read before updateGoal runs and before the
								// hypermedia is cleared, since the server's copy is the one that
								// carries it.
								modifyGoalLink = extractLink(sg.getHypermedia(), ERelations.UPDATE);
								sg = updateGoal(sg,goal);
								// Hypermedia is cleared so the JSON body carries only goal fields,
								// not links.
								sg.setHypermedia(null);
								String requestBody;
								try {
									requestBody = goalToJSON(sg);
									UserDBEntry usr = new UserDBEntry(context);
									Request request = new Request();
									request.addHeader("Content-Type", "application/json");
									request.addHeader("Authorized-By", usr.token);
									request.setBody(requestBody);
									request.setLink(modifyGoalLink);
									final class ActualModifyGoalCallback extends RestTaskCallback{
										ActualModifyGoalCallback(){

										}
										public void onTaskComplete(Response result) {	
											if(result.hasHTTPException()){
												HTTPException except = result.getException();
												callback.onModifyGoalHTTPError(except);
											}
											else{
												callback.onModifyGoalSuccess();
											}
										}
									}
									RESTTask getTask = new RESTTask(request,new ActualModifyGoalCallback());
									getTask.execute();
								} catch (Exception e) {
									callback.onModifyGoalError(e);
								}
							} catch (LinkNotFoundException e) {
								e.printStackTrace();
								callback.onModifyGoalError(e);
							}
							return;
						}
					}
					callback.onModifyGoalError(new Exception("Goal not found!"));
				}
			}
			@Override
			public void onGetGoalsHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onModifyGoalHTTPError");
				callback.onModifyGoalHTTPError(exception);
			}
			@Override
			public void onGetGoalsError(Exception exception) {
				Log.d("ACT_SECRET", "onModifyGoalError");  
				callback.onModifyGoalError(exception);
			}
		}
		/*
		 * Get and find the goal, then modify it and use the REST API to modify the goal
		 */
		getGoals(context, new ActualGetGoalsCallback(context,goal));
	}
	
	/**
	 * Method to get a list of goal for the logged user 
	 * @param context reference to the context of the application
	 * @param callback callback object provided from the client
	 */
	public void getGoals(Context context,final GetGoalsCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{
			Context ctx;
			public ActualGetUserCallback(Context context){
				ctx = context;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("ACT_SECRET", "onGetConditionSuccess");
				if (user != null){
					Link addGoalslink;
					try {
						// GET on the GOALS link taken from the user's hypermedia.
						addGoalslink = extractLink(user.getHypermedia(), ERelations.GOALS);
						Request request = new Request();
						request.setLink(addGoalslink);
						UserDBEntry usr = new UserDBEntry(ctx);
						request.addHeader("Authorized-By", usr.token);
						final class GoalsRestTaskCallback extends RestTaskCallback{
							public GoalsRestTaskCallback(){

							}
							public void onTaskComplete(Response result) {
								Log.d("TEST", "GetGoals -> onTaskComplete");
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onGetGoalsHTTPError(except);
								}
								else{
									Goals goalsList = null;
									try{
										goalsList = goalListFromJSON(result.body);
									}catch(Exception e){
										callback.onGetGoalsError(e);
										return;
									}
									callback.onGetGoalsSuccess(goalsList);
								}
							}
						}
						RestTaskCallback actual = new GoalsRestTaskCallback();
						RESTTask getRequest = new RESTTask(request, actual);
						getRequest.execute();
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onGetGoalsError(e);
					}
				}
				else{
					// A null user is reported through onGetGoalsError.
					callback.onGetGoalsError(new Exception("No Clinical Conditions found!"));
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetGoalsHTTPError");
				callback.onGetGoalsHTTPError(exception);
			}
			@Override
			public void onGetUserError(Exception exception) {
				Log.d("ACT_SECRET", "onGetGoalsError");  
				callback.onGetGoalsError(exception);
			}
		}
		getUser(context, "userId", "password", new ActualGetUserCallback(context));
	}
	
	/**
	 * Method to delete a certain goal chosen by the user
	 * @param context reference to the context of the application
	 * @param callback callback object provided by the client
	 * @param reminder goal to be deleted
	 */
	public void deleteGoal(Context context,final Goal reminder,final DeleteGoalCallback callback){
		final class ActualGetGoalsCallback extends GetGoalsCallback{
			Goal reminder;
			Context context;
			public ActualGetGoalsCallback(Context ctx,Goal g){
				reminder = g;
				context = ctx;
			}
			@Override
			public void onGetGoalsSuccess(Goals reminders) {
				Log.d("ACT_SECRET", "onGetGoalSuccess");
				if (reminders != null){
					// Same lookup as modifyGoal: the goal is matched by id in the server's list,
					// and a miss gives "Goal not found!".
					Iterator<Goal> goalsList = reminders.getGoals().iterator();
					while (goalsList.hasNext()){
						Goal sr = goalsList.next();
						if (sr.getId()==reminder.getId()){
							Link deleteGoalLink;
							try {
								// The goal's own DELETE link is called with no body; success means
								// only that no HTTP error came back.
								deleteGoalLink = extractLink(sr.getHypermedia(), ERelations.DELETE);
								try {
									UserDBEntry usr = new UserDBEntry(context);
									Request request = new Request();
									request.addHeader("Authorized-By", usr.token);
									request.addHeader("Content-type", "application/json");
									request.setLink(deleteGoalLink);
									final class ActualDeleteGoalCallback extends RestTaskCallback{
										ActualDeleteGoalCallback(){

										}
										public void onTaskComplete(Response result) {	
											if(result.hasHTTPException()){
												HTTPException except = result.getException();
												callback.onDeleteGoalHTTPError(except);
											}
											else{
												callback.onDeleteGoalSuccess();
											}
										}
									}
									RESTTask getTask = new RESTTask(request,new ActualDeleteGoalCallback());
									getTask.execute();
								} catch (Exception e) {
									callback.onDeleteGoalError(e);
								}
							} catch (LinkNotFoundException e) {
								e.printStackTrace();
								callback.onDeleteGoalError(e);
							}
							return;
						}
					}
					callback.onDeleteGoalError(new Exception("Goal not found!"));
				}
			}
			@Override
			public void onGetGoalsHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onDeleteGoalHTTPError");
				callback.onDeleteGoalHTTPError(exception);
			}
			@Override
			public void onGetGoalsError(Exception exception) {
				Log.d("ACT_SECRET", "onDeleteGoalError");  
				callback.onDeleteGoalError(exception);
			}
		}
		/*
		 * Get and find the goal, then use the REST API to delete it
		 */
		getGoals(context, new ActualGetGoalsCallback(context,reminder));
	}

	/**
	 * Method to add a list of reminders for some goals
	 * @param context reference to the context of the application
	 * @param reminders list of reminders
	 * @param callback callback object provided from the client
	 */
	public void addReminders(Context context,final Reminders reminders,final AddReminderCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{
			Reminders reminders;
			Context context;
			public ActualGetUserCallback(Context ctx,Reminders gs){
				reminders = gs;
				context = ctx;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("ACT_SECRET", "onGetConditionSuccess");
				if (user != null){
					Link addReminderLink;
					try {
						// Reminders are posted as JSON to ADD_REMINDERS; the reply body is not
						// read.
						addReminderLink = extractLink(user.getHypermedia(), ERelations.ADD_REMINDERS);
						String requestBody;
						try {
							requestBody = remindersToJSON(reminders);
							UserDBEntry usr = new UserDBEntry(context);
							Request request = new Request();
							request.addHeader("Content-Type", "application/json");
							request.addHeader("Authorized-By", usr.token);
							request.setBody(requestBody);
							request.setLink(addReminderLink);
							final class ActualAddReminderCallback extends RestTaskCallback{
								ActualAddReminderCallback(){
								}
								public void onTaskComplete(Response result) {
									if(result.hasHTTPException()){
										HTTPException except = result.getException();
										callback.onAddReminderHTTPError(except);
									}
									else{
										callback.onAddReminderSuccess();
									}
								}
							}
							RESTTask getTask = new RESTTask(request,new ActualAddReminderCallback());
							getTask.execute();
						} catch (Exception e) {
							callback.onAddReminderError(e);
						}
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onAddReminderError(e);
					}
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetConditionHTTPError");
				callback.onAddReminderHTTPError(exception);
			}
			@Override
			public void onGetUserError(Exception exception) {
				Log.d("ACT_SECRET", "onGetConditionError");  
				callback.onAddReminderError(exception);
			}
		}
		getUser(context, "userId", "password", new ActualGetUserCallback(context,reminders));
	}

	/**
	 * Method to modify the details of a certain reminder chosen by the user
	 * @param context reference to the context of the application
	 * @param reminder new reminder details
	 * @param callback callback object provided from the client
	 */
	public void modifyReminder(Context context,final Reminder reminder, final ModifyReminderCallback callback){
		final class ActualGetRemindersCallback extends GetRemindersCallback{
			Reminder reminder;
			Context context;
			public ActualGetRemindersCallback(Context ctx,Reminder g){
				reminder = g;
				context = ctx;
			}
			@Override
			public void onGetRemindersSuccess(Reminders reminders) {
				Log.d("ACT_SECRET", "onGetReminderSuccess");
				if (reminders != null){
					// Same pattern as modifyGoal: find the reminder by id, take its UPDATE link,
					// copy the editable fields, clear its hypermedia and send the result.
					Iterator<Reminder> remindersList = reminders.getReminders().iterator();
					while (remindersList.hasNext()){
						Reminder sr = remindersList.next();
						if (sr.getId()==reminder.getId()){
							Link modifyReminderLink;
							try {
								modifyReminderLink = extractLink(sr.getHypermedia(), ERelations.UPDATE);
								sr = updateReminder(sr,reminder);
								sr.setHypermedia(null);
								String requestBody;
								try {
									requestBody = reminderToJSON(sr);
									UserDBEntry usr = new UserDBEntry(context);
									Request request = new Request();
									request.addHeader("Content-Type", "application/json");
									request.addHeader("Authorized-By", usr.token);
									request.setBody(requestBody);
									request.setLink(modifyReminderLink);
									final class ActualModifyReminderCallback extends RestTaskCallback{
										ActualModifyReminderCallback(){

										}
										public void onTaskComplete(Response result) {	
											if(result.hasHTTPException()){
												HTTPException except = result.getException();
												callback.onModifyReminderHTTPError(except);
											}
											else{
												callback.onModifyReminderSuccess();
											}
										}
									}
									RESTTask getTask = new RESTTask(request,new ActualModifyReminderCallback());
									getTask.execute();
								} catch (Exception e) {
									callback.onModifyReminderError(e);
								}
							} catch (LinkNotFoundException e) {
								e.printStackTrace();
								callback.onModifyReminderError(e);
							}
							return;
						}
					}
					callback.onModifyReminderError(new Exception("Reminder not found!"));
				}
			}
			@Override
			public void onGetRemindersHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onModifyReminderHTTPError");
				callback.onModifyReminderHTTPError(exception);
			}
			@Override
			public void onGetRemindersError(Exception exception) {
				Log.d("ACT_SECRET", "onModifyReminderError");  
				callback.onModifyReminderError(exception);
			}
		}
		/*
		 * Get and find the reminder, then modify it and use the REST API to modify the reminder
		 */
		getReminders(context, new ActualGetRemindersCallback(context,reminder));
	}
	
	/**
	 * Method to get the list of reminders of the logged user
	 * @param context reference to the context of the application
	 * @param callback callback object provided from the client
	 */
	public void getReminders(Context context,final GetRemindersCallback callback){
		final class ActualGetUserCallback extends GetUserCallback{
			Context ctx;
			public ActualGetUserCallback(Context context){
				ctx = context;
			}
			@Override
			public void onGetUserSuccess(User user) {
				Log.d("ACT_SECRET", "onGetConditionSuccess");
				if (user != null){
					Link addReminderslink;
					try {
						// GET on the REMINDERS link; a null user is reported through
						// onGetRemindersError.
						addReminderslink = extractLink(user.getHypermedia(), ERelations.REMINDERS);
						Request request = new Request();
						request.setLink(addReminderslink);
						UserDBEntry usr = new UserDBEntry(ctx);
						request.addHeader("Authorized-By", usr.token);
						final class RemindersRestTaskCallback extends RestTaskCallback{
							public RemindersRestTaskCallback(){

							}
							public void onTaskComplete(Response result) {
								Log.d("TEST", "GetReminders -> onTaskComplete");
								if(result.hasHTTPException()){
									HTTPException except = result.getException();
									callback.onGetRemindersHTTPError(except);
								}
								else{
									Reminders remindersList = null;
									try{
										remindersList = reminderListFromJSON(result.body);
									}catch(Exception e){
										callback.onGetRemindersError(e);
										return;
									}
									callback.onGetRemindersSuccess(remindersList);
								}
							}
						}
						RestTaskCallback actual = new RemindersRestTaskCallback();
						RESTTask getRequest = new RESTTask(request, actual);
						getRequest.execute();
					} catch (LinkNotFoundException e) {
						e.printStackTrace();
						callback.onGetRemindersError(e);
					}
				}
				else{
					callback.onGetRemindersError(new Exception("No Clinical Conditions found!"));
				}
			}
			@Override
			public void onGetUserHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onGetRemindersHTTPError");
				callback.onGetRemindersHTTPError(exception);
			}
			@Override
			public void onGetUserError(Exception exception) {
				Log.d("ACT_SECRET", "onGetRemindersError");  
				callback.onGetRemindersError(exception);
			}
		}
		getUser(context, "userId", "password", new ActualGetUserCallback(context));
	}
	
	/**
	 * Method to delete a certain reminder chosen by the user
	 * @param context reference to the context of the application
	 * @param reminder reminder to be deleted
	 * @param callback  callback object provided from the client
	 */
	public void deleteReminder(Context context,final Reminder reminder,final DeleteReminderCallback callback){
		final class ActualGetRemindersCallback extends GetRemindersCallback{
			Reminder reminder;
			Context context;
			public ActualGetRemindersCallback(Context ctx,Reminder g){
				reminder = g;
				context = ctx;
			}
			@Override
			public void onGetRemindersSuccess(Reminders reminders) {
				Log.d("ACT_SECRET", "onGetReminderSuccess");
				if (reminders != null){
					// Same pattern as deleteGoal, using the matched reminder's own DELETE link; a
					// miss gives "Reminder not found!".
					Iterator<Reminder> remindersList = reminders.getReminders().iterator();
					while (remindersList.hasNext()){
						Reminder sr = remindersList.next();
						if (sr.getId()==reminder.getId()){
							Link deleteReminderLink;
							try {
								deleteReminderLink = extractLink(sr.getHypermedia(), ERelations.DELETE);
								try {
									UserDBEntry usr = new UserDBEntry(context);
									Request request = new Request();
									request.addHeader("Authorized-By", usr.token);
									request.addHeader("Content-type", "application/json");
									request.setLink(deleteReminderLink);
									final class ActualDeleteReminderCallback extends RestTaskCallback{
										ActualDeleteReminderCallback(){

										}
										public void onTaskComplete(Response result) {	
											if(result.hasHTTPException()){
												HTTPException except = result.getException();
												callback.onDeleteReminderHTTPError(except);
											}
											else{
												callback.onDeleteReminderSuccess();
											}
										}
									}
									RESTTask getTask = new RESTTask(request,new ActualDeleteReminderCallback());
									getTask.execute();
								} catch (Exception e) {
									callback.onDeleteReminderError(e);
								}
							} catch (LinkNotFoundException e) {
								e.printStackTrace();
								callback.onDeleteReminderError(e);
							}
							return;
						}
					}
					callback.onDeleteReminderError(new Exception("Reminder not found!"));
				}
			}
			@Override
			public void onGetRemindersHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onDeleteReminderHTTPError");
				callback.onDeleteReminderHTTPError(exception);
			}
			@Override
			public void onGetRemindersError(Exception exception) {
				Log.d("ACT_SECRET", "onDeleteReminderError");  
				callback.onDeleteReminderError(exception);
			}
		}			
		getReminders(context, new ActualGetRemindersCallback(context, reminder));
	}
	/*
	 *Utility method to get a link from an hypermedia object, throws an exception if the link in not found 
	 **/
	final Link extractLink(Hypermedia hypermedia, ERelations rel) throws LinkNotFoundException{
		// Null input is rejected with an unchecked IllegalArgumentException rather than
		// LinkNotFoundException.
		if (hypermedia == null || rel == null){
			throw new IllegalArgumentException("input parameter is null");
		}
		List<Link> links = hypermedia.getLinks();
		Link selfLink = null;
		// Every link is scanned and the last match is kept, so with duplicate relations the final
		// one wins. rel.equals is used, so a link with a null relation simply does not match.
		for (Link l : links){
			if (rel.equals(l.getRel())){
				selfLink = l;
			}
		}
		if (selfLink == null){
			Log.e("Link non trovato", "");
			throw new LinkNotFoundException("link " + rel + " not found!");
		}
		return selfLink;
	}
	
	////////////////////////////////////////////////// UTILITY MARSHALLING METHODS ////////////////////////////////////////////////////////////
	/**
	 * Method to unmarshall the User resource from json format
	 * */
	public User patientFromJSON(String jsonInput)throws Exception{
		// Gson returns null for null or empty input, so callers can receive a null User without an
		// exception. Parse failures are logged and rethrown so that the caller's error callback
		// handles them; the other marshalling helpers below follow the same pattern.
		User pt = null;
		try{
			Gson gson = new Gson();
			pt = gson.fromJson(jsonInput, User.class);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return pt;
	}
	
	/**
	 * Method to marshall the User resoruce into the json format
	 * */
	public String patientToJSON(User pt)throws Exception{
		String s = null;
		try{
			Gson gson = new Gson();
			s = gson.toJson(pt);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return s;
	}
	
	/**
	 * Method to unmarshall a list of events from a json format
	 * */
	public Events eventListFromJSON(String jsonInput)throws Exception{
		Events evts = null;
		try{
			Gson gson = new Gson();
			evts = gson.fromJson(jsonInput, Events.class);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return evts;
	}

	/**
	 * Method to marshall a list of events into a json format
	 * */
	public String eventsToJSON(Events events)throws Exception{
		String evts = null;
		try{
			Gson gson = new Gson();
			evts = gson.toJson(events);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return evts;
	}
	
	/**
	 * Method to marshall an event into a json format
	 * */
	public String eventToJSON(Event event)throws Exception{
		String evt = null;
		try{
			Gson gson = new Gson();
			evt = gson.toJson(event);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return evt;
	}
	
	/**
	 * Method  to marshall an AccountsData resource into a JSON format
	 * */
	public String accountsToJSON(AccountsData accounts)throws Exception{
		String ad = null;
		try{
			Gson gson = new Gson();
			ad = gson.toJson(accounts);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return ad;
	}
	
	/**
	 * Method to unmarshall an AccountsData resource from a JSON format
	 * */
	public AccountsData accountListFromJSON(String jsonInput)throws Exception{
		AccountsData ad = null;
		try{
			Gson gson = new Gson();
			ad = gson.fromJson(jsonInput, AccountsData.class);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return ad;
	}
	
	/**
	 * Method to unmarshall a list of goals from a JSON format
	 * */
	public Goals goalListFromJSON(String jsonInput)throws Exception{
		Goals goals = null;
		try{
			Gson gson = new Gson();
			goals = gson.fromJson(jsonInput, Goals.class);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		} 
		return goals; 
	}
	
	/**
	 * Method to marshall a list of goals into a JSON format
	 * */
	public String goalsToJSON(Goals goals)throws Exception{
		String gls = null;
		try{
			Gson gson = new Gson();
			gls = gson.toJson(goals);
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return gls;
	}
	
	/**
	 * Serialises a single goal; modifyGoal calls it after the hypermedia has been cleared.
	 */
	public String goalToJSON(Goal goal)throws Exception{
		String gl = null;
		try{
			Gson gson = new Gson();
			gl = gson.toJson(goal);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return gl;
	}
	
	public Goal goalFromJSON(String jsonInput)throws Exception{
		Goal g; 
		try{
			Gson gson =  new Gson();
			g = gson.fromJson(jsonInput, Goal.class);
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return g;
	}
	
	/**
	 * Utility method to update a goal from a new one (this for a correct usage of the REST API)
	 * */
	private Goal updateGoal(Goal toBeUpdated,Goal newGoal){
		// Copies every editable field from newGoal onto the server's copy and returns that same
		// object; id and hypermedia stay as fetched.
		toBeUpdated.setStartDate(newGoal.getStartDate());
		toBeUpdated.setEndDate(newGoal.getEndDate());
		toBeUpdated.setDescription(newGoal.getDescription());
		toBeUpdated.setNotificationFrequency(newGoal.getNotificationFrequency());
		toBeUpdated.setImportance(newGoal.getImportance());
		toBeUpdated.setStatus(newGoal.getStatus());
		toBeUpdated.setAdditionalInfo(newGoal.getAdditionalInfo());
		toBeUpdated.setInitialMeasurement(newGoal.getInitialMeasurement());
		toBeUpdated.setTargetMeasurement(newGoal.getTargetMeasurement());
		toBeUpdated.setMeasurementUnit(newGoal.getMeasurementUnit());
		toBeUpdated.setGoalType(newGoal.getGoalType());
		toBeUpdated.setProgress(newGoal.getProgress());
		toBeUpdated.setReminderCategory(newGoal.getReminderCategory());
		toBeUpdated.setOperator(newGoal.getOperator());
		toBeUpdated.setName(newGoal.getName());
		return toBeUpdated;
	}

	/**
	 * Method to unmarshall a list of reminders from a JSON format
	 * */
	public Reminders reminderListFromJSON(String jsonInput)throws Exception{
		Reminders reminders = null;
		try{
			Gson gson = new Gson();
			reminders = gson.fromJson(jsonInput, Reminders.class);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return reminders;
	}
	
	/**
	 * Method to marshall a list of reminders into a JSON format
	 * */
	public String remindersToJSON(Reminders reminders)throws Exception{
		String gls = null;
		try{
			Gson gson = new Gson();
			gls = gson.toJson(reminders);
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return gls;
	}
	
	public String reminderToJSON(Reminder reminder)throws Exception{
		String rms = null;
		try{
			Gson gson = new Gson();
			rms = gson.toJson(reminder);	
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return rms;
	}
	
	public Reminder reminderFromJSON(String jsonInput)throws Exception{
		Reminder r; 
		try{
			Gson gson =  new Gson();
			r = gson.fromJson(jsonInput, Reminder.class);
		}catch(Exception e){
			Log.e("Errore in parserizzazione", e.toString());
			throw e;
		}
		return r;
	}
	
	/**
	 * Utility method to update a reminder from a new one (this for a correct usage of the REST API)
	 * */
	private Reminder updateReminder(Reminder toBeUpdated,Reminder newReminder){
		// Copies the six editable fields onto the server's copy; id and hypermedia stay as
		// fetched.
		toBeUpdated.setText(newReminder.getText());
		toBeUpdated.setStartDate(newReminder.getStartDate());
		toBeUpdated.setEndDate(newReminder.getEndDate());
		toBeUpdated.setDescription(newReminder.getDescription());
		toBeUpdated.setFrequency(newReminder.getFrequency());
		toBeUpdated.setUrlOfContent(newReminder.getUrlOfContent());
		return toBeUpdated;
	}
	
	/**
	 * Utility method to encode a value for a form request body
	 * */
	private static String formEncode(String value){
		// URLEncoder turns spaces into + and reserved characters into %XX UTF-8 bytes, so "a b&c"
		// becomes "a+b%26c". UTF-8 support is required on every Java platform, so the
		// RuntimeException path is not expected.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Utility method to check if the device is connected to the internet
	 * */
	private boolean hasInternetConnection(Context context) {		
		boolean hasConnection = false;
		// Returns true as soon as any network reports CONNECTED; a missing connectivity service or
		// an empty network list gives false.
		ConnectivityManager check = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (check != null)
		{
			NetworkInfo[] info = check.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("TEST", "Internet is connected");
						hasConnection = true;
						break;
					}
				}
			}
		} else {
			Log.i("TEST", "Not connected to Internet");
			hasConnection = false;
		}
		return hasConnection;
	}
}
