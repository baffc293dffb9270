/*
 * Client-side access to a hypermedia REST service for clinical conditions and the goals,
 * reminders, symptoms, workouts and educational items attached to them. Each request method walks
 * links by relation, starting from the root link set at an entry-point address held in stored
 * settings. The walk goes to the conditions collection, then to one condition chosen by exact
 * value, then to its sub-collections, and for a single symptom or workout to the collection's self
 * link extended with an id. Every step is one RESTTask whose completion callback starts the next
 * step, so public methods return at once and report only through the caller's callback, with
 * separate paths for HTTP errors and for other exceptions. Gson converts models to and from JSON,
 * and some write requests attach a token read from UserDBEntry.
 */
package com.valtazo.RESTLayer;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.AddConditionCallback;
import com.valtazo.RESTLayer.callbacks.AddEducationalCallback;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.AddSymptomCallback;
import com.valtazo.RESTLayer.callbacks.AddWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.DeleteSymptomCallback;
import com.valtazo.RESTLayer.callbacks.DeleteWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.GetConditionCallback;
import com.valtazo.RESTLayer.callbacks.GetConditionsCallback;
import com.valtazo.RESTLayer.callbacks.GetEducationalsCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetLinksCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.callbacks.GetSymptomCallback;
import com.valtazo.RESTLayer.callbacks.GetSymptomsCallback;
import com.valtazo.RESTLayer.callbacks.GetUserCallback;
import com.valtazo.RESTLayer.callbacks.GetWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.GetWorkoutsCallback;
import com.valtazo.RESTLayer.callbacks.ModifySymptomCallback;
import com.valtazo.RESTLayer.callbacks.ModifyWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.RefreshTokenCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.exceptions.LinkNotFoundException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;
import com.valtazo.RESTLayer.marshalling.model.Conditions;
import com.valtazo.RESTLayer.marshalling.model.ERelations;
import com.valtazo.RESTLayer.marshalling.model.Educational;
import com.valtazo.RESTLayer.marshalling.model.Educationals;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Hypermedia;
import com.valtazo.RESTLayer.marshalling.model.Link;
import com.valtazo.RESTLayer.marshalling.model.Methods;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.RESTLayer.marshalling.model.Symptom;
import com.valtazo.RESTLayer.marshalling.model.Symptoms;
import com.valtazo.RESTLayer.marshalling.model.User;
import com.valtazo.RESTLayer.marshalling.model.Workout;
import com.valtazo.RESTLayer.marshalling.model.Workouts;

import java.util.List;

/**
 * Holds no per-request state of its own. Each operation's data travels in local callback classes
 * that capture the caller's arguments, so separate calls share nothing except the singleton
 * object.
 */
public class ConditionManager extends RESTTasks {
	    
	    /**
	     * Null until the first getInstance_2 call; it then holds the only instance the accessors
	     * hand out.
	     */
	    private static ConditionManager instance;
	    
	    /**
	     * Returns the same singleton as getInstance_2, typed as RESTTasks. Callers that need this
	     * class's own methods use getInstance_2 to get the concrete type without a cast.
	     */
	    public static RESTTasks getInstance(){
	        return getInstance_2();
	    }
	    
	    /**
	     * Private, so an instance can only come from the static accessors.
	     */
	    private ConditionManager(){
	        
	    }
	    
	    /**
	     * The first call creates the instance and every later call returns that same object.
	     */
	    public static ConditionManager getInstance_2(){
	        if (instance==null){
	            instance = new ConditionManager();
	        }
	        return instance;
	    }
	    
	    /**
	     * Start of every lookup chain. It builds a GET link from the stored entry-point setting,
	     * requests it, and passes the parsed Hypermedia to the callback. Failures before the task
	     * starts, such as a missing settings row, are reported synchronously on the calling thread
	     * through onGetLinksError. Outcomes of the request itself arrive later through the task
	     * callback.
	     */
	    public void getBaseLinks(Context ctx, final GetLinksCallback callback){
	    	final Link eplink = new Link();
	    	try{
	    		Settings st = new Settings(ctx);
	    		// value1 of this entry is used as the entry-point href. If getSettingFromKey
	    		// yields null, dereferencing sr throws, and the outer catch reports it through
	    		// onGetLinksError.
	    		SettingsDBEntry sr = st.getSettingFromKey("AG_ENTRY_POINT");
	    		eplink.setHref(sr.value1);
	    		eplink.setMethod(Methods.GET);
	    		// The resource type is only recorded on the link. No header is added for this root
	    		// request, unlike getConditions, which copies a link's resource type into
	    		// Content-Type.
	    		eplink.setResourceType("application/json");

	    		final Request request = new Request();
	    		request.link = eplink;
	    		
	    		// Named local class that adapts the raw task Response to GetLinksCallback. It uses
	    		// the callback captured from the enclosing method.
	    		class ActualRestTaskCallback extends RestTaskCallback{

	    			public ActualRestTaskCallback() {
	    				super();
	    			} 

	    			@Override
	    			public void onTaskComplete(Response response) {
	    				Log.d("ACT_SECRET", "BaseLinks -> onTaskComplete");
	    				// HTTP failures skip parsing and go to the HTTP-error path, carrying the
	    				// exception stored on the Response.
	    				if(response.hasHTTPException()){
	    					callback.onGetLinksHTTPError(response.getException());
	    				}else{
	    					try{
	    						Gson gson = new Gson();
	    						// The whole body is parsed as one Hypermedia object.
	    						// onGetLinksSuccess is called inside this try, so an exception
	    						// thrown by the caller's success handler is also routed to
	    						// onGetLinksError.
	    						Hypermedia links = gson.fromJson(response.body, Hypermedia.class);
	    						callback.onGetLinksSuccess(links);
	    					}catch(Exception e){
	    						Log.e("Errore in parserizzazione", e.toString());
	    						callback.onGetLinksError(e);
	    						return;
	    					}  
	    				}           
	    			} 
	    		}
	    		// Starts the request and returns. The result comes back only through
	    		// ActualRestTaskCallback.onTaskComplete.
	    		RESTTask linksTask = new RESTTask(request, new ActualRestTaskCallback());
	    		linksTask.execute();
	    		
	    	}catch (Exception e) {
	    		// Covers failures in reading settings and in building or starting the task, so the
	    		// caller hears of them through onGetLinksError instead of as a thrown exception.
	    		e.printStackTrace();
	    		callback.onGetLinksError(e);
			}
	    }
	    
	    /**
	     * Finds one clinical condition by value. It fetches the full list through getConditions
	     * and picks the first entry whose getValue() equals sCondition exactly, with
	     * case-sensitive String.equals. Example: with entry values A, B, B and sCondition B, the
	     * second entry is reported and the loop stops. If no entry matches, the error is Clinical
	     * Condition not found; a null list gives a different error message.
	     */
	    public void getCondition(final Context context, final String sCondition,  final GetConditionCallback callback){	   	    	 
	    	class ActualGetConditionsCallback extends GetConditionsCallback{
	    		 
	    		 /**
	    		  * Copy of sCondition held by the callback; it is the name compared against each
	    		  * entry.
	    		  */
	    		 private String conditionName;   
		    	 
				public ActualGetConditionsCallback(String sCondition) {
					super();
					conditionName = sCondition;
				}

				@Override
				public void onGetConditionsSuccess(Conditions conds) {
					Log.d("ACT_SECRET", "onGetConditionsSuccess");
					if(conds != null){
						
						boolean bFounded = false;
						
						// Entries are visited in list order. A null conditionName never matches,
						// because equals(null) returns false, so it ends in the not-found error.
						for(ClinicalCondition ccnd : conds.getConditions()){
							if(ccnd.getValue().equals(conditionName)){
								bFounded = true;
								callback.onGetConditionSuccess(ccnd);
								break;
							}							 
						}
						
						// Set only after a match has been reported, so a non-null list leads to
						// either one success or one not-found error, never both.
						if(!bFounded)
							callback.onGetConditionError(new Exception("Clinical Condition not found!"));
					}else{
						callback.onGetConditionError(new Exception("No Clinical Conditions found!"));
					}
				}

				/**
				 * List-fetch failures are forwarded unchanged to the single-condition callback,
				 * keeping the HTTP/other split.
				 */
				@Override
				public void onGetConditionsHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onGetConditionsHTTPError");
					callback.onGetConditionHTTPError(exception);
				}

				@Override
				public void onGetConditionsError(Exception exception) {
					Log.d("ACT_SECRET", "onGetConditionsError");
					callback.onGetConditionError(exception);
				} 		    	 
		     };
	    	 
	    	 this.getConditions(context, new ActualGetConditionsCallback(sCondition));    	
	     }
	    
	    /**
	     * Two network steps. First it obtains the root links through getBaseLinks. Then it follows
	     * the CONDITIONS relation and parses the body as Conditions. HTTP errors from either step
	     * go to onGetConditionsHTTPError, and every other failure goes to onGetConditionsError.
	     */
	    public void getConditions(final Context context, final GetConditionsCallback callback){
	    	 
	    	 try{
	    		 class ActualGetLinksCallback extends GetLinksCallback{
	    	    	 
	    			public ActualGetLinksCallback() {
	    				super();
	    			} 

	    			@Override
	    			public void onGetLinksSuccess(Hypermedia hyp) {
	    				// The root Hypermedia can be null when its body parses to null, for
	    				// example when the body is empty. That case is reported as an error
	    				// instead of being dereferenced.
	    				if(hyp != null){
	    					Log.d("ACT_SECRET", "onGetLinkSuccess");

	    					Link conditionslink = null;
	    					try {
	    						// extractLink throws LinkNotFoundException when the root has no
	    						// CONDITIONS relation. The chain then ends with an error and no
	    						// second request is sent.
	    						conditionslink = extractLink(hyp, ERelations.CONDITIONS);
	    					} catch (LinkNotFoundException e) {
	    						e.printStackTrace();
	    						callback.onGetConditionsError(e);
	    						Log.d("ACT_SECRET", "hypermedia not found!");
	    						return;
	    					}
	    					Request request = new Request();
	    					request.link = conditionslink;
	    					// The Content-Type header repeats the resource type advertised by the
	    					// link itself rather than a fixed value.
	    					request.addHeader("Content-Type", conditionslink.getResourceType());
	    					Log.d("ACT_SECRET", "Ask for conditions!");
	    					// Parsing happens inside this callback, so a malformed body is
	    					// reported as a plain error and never reaches onGetConditionsSuccess.
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							Log.d("TEST", "GetConditions -> onTaskComplete");
	    							if(response.hasHTTPException()){
	    								callback.onGetConditionsHTTPError(response.getException());
	    							}else{

	    								Conditions conditions = null;
	    								try{
	    									// conditionListFromJSON logs and rethrows parse
	    									// failures. The return after reporting keeps success
	    									// from also firing for the same response.
	    									conditions = conditionListFromJSON(response.body);
	    								}catch(Exception e){
	    									callback.onGetConditionsError(e);
	    									return;
	    								}              
	    								// conditions is null when the body parses to null.
	    								// getCondition treats that as No Clinical Conditions
	    								// found.
	    								callback.onGetConditionsSuccess(conditions);
	    							} 
	    						}

	    					}).execute();
	    				}else{
	    					callback.onGetConditionsError(new Exception("No hypermedia found!"));
	    				}
	    			}

	    			@Override
	    			public void onGetLinksHTTPError(HTTPException exception) {
	    				callback.onGetConditionsHTTPError(exception);
	    				Log.d("ACT_SECRET", "onGetLinksHTTPError");
	    			} 

	    			@Override
	    			public void onGetLinksError(Exception exception) {
	    				callback.onGetConditionsError(exception);
	    				Log.d("ACT_SECRET", "onGetLinksError");
	    			} 	    	    	 
	    	     };

	    	     // This try only covers the synchronous part of getBaseLinks; later failures
	    	     // arrive through ActualGetLinksCallback.
	    	     getBaseLinks(context, new ActualGetLinksCallback());
	    	 
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    		 callback.onGetConditionsError(e);
	    	 }
	     }
	    
	    /**
	     * Adds a condition in three network stages. It fetches the conditions collection to reach
	     * its ADD link, refreshes the user's token through UserManager, and then sends the new
	     * condition together with the stored token. The ADD link comes from the collection's
	     * hypermedia, so the server's links decide the target address and HTTP method.
	     */
	    public void addCondition(final Context context, final String sValue, final String sDescription, final AddConditionCallback callback){
   	    	 
	    	 class ActualGetConditionsCallback extends GetConditionsCallback{
	    		 
		    	 /**
		    	  * Copies of the method arguments held by the callback. context is later used both
		    	  * for the token refresh and to construct UserDBEntry.
		    	  */
		    	 Context context;
	    		 String value;
	    		 String description;

				public ActualGetConditionsCallback(Context ctx, String sValue, String sDescription) {
					super();
					value = sValue;
					description = sDescription;
					context = ctx;
				}

				@Override
				public void onGetConditionsSuccess(Conditions conds) {
					Log.d("TEST", "ActualGetConditionsCallback onDataReceived");
		            if(conds != null){
		            	
		            	// The shared UserManager instance performs the token refresh before the
		            	// add request is built.
		            	UserManager um = UserManager.getInstance_2();		            	
		            	// Runs after a successful refresh. It holds the fetched collection so the
		            	// ADD link is read only once the token has been refreshed.
		            	class ActualRefreshTokenCallback extends RefreshTokenCallback{
		            		
		            		Context context;
		            		Conditions conditions;

			    	    	 public ActualRefreshTokenCallback(Context ctx, Conditions conds) {
			    				super();
			    				this.context = ctx;
			    				this.conditions = conds;
			    			} 

			    			@Override
			    			public void onRefreshTokenSuccess(String token) {
			    				// The token passed in here is only logged. The request header
			    				// below reads the token from UserDBEntry instead.
			    				Log.d("TEST", "Token Refreshed: " + token);	    				
			    				Link addlink = null;
			    				try {
				    				// ADD is looked up on the collection's hypermedia, not on any
				    				// single condition.
				    				addlink = extractLink(conditions.getHypermedia(), ERelations.ADD);
				    			} catch (LinkNotFoundException e) {
				    				e.printStackTrace();
				    				callback.onAddConditionError(e);
				    				return;
				    			}

			    				// Only value and description are set. Other ClinicalCondition
			    				// fields keep their defaults, and Gson leaves out null fields by
			    				// default when serializing.
			    				ClinicalCondition condition = new ClinicalCondition();
			    				condition.setValue(value);
			    				condition.setDescription(description);

			    				String requestBody = null;
			    				try{
			    					// conditionToJSON logs and rethrows; the error is reported and
			    					// the request is never built.
			    					requestBody = conditionToJSON(condition);
			    				}catch (Exception e) {
			    					callback.onAddConditionError(e);
			    					return;
			    				}            

			    				Request request = new Request();
			    				request.link = addlink;
			    				request.body = requestBody;
			    				request.addHeader("Content-Type", "application/json");
			    				// Add TOKEN
			    				UserDBEntry usr = new UserDBEntry(this.context);
			    				request.addHeader("Authorized-By", usr.token);

			    				new RESTTask(request, new RestTaskCallback(){

			    					@Override
			    					public void onTaskComplete(Response response) {
			    						// Success carries no data; the response body is not read.
			    						if(response.hasHTTPException()){
			    							callback.onAddConditionHTTPError(response.getException());
			    						}else{
			    							Log.d("TEST", "ConditionManager: Condition Added");
			    							callback.onAddConditionSuccess();
			    						}
			    					}

			    				}).execute();
			    			} 

			    			@Override
			    			public void onRefreshTokenHTTPError(HTTPException exception) {
			    				Log.d("TEST", "Failed: " + String.valueOf(exception.getStatusCode()) + " " + exception.getErrorMessage());	    				
			    				callback.onAddConditionHTTPError(exception);
			    			} 

			    			@Override
			    			public void onRefreshTokenError(Exception exception) {
			    				Log.d("TEST", "Failed: " + exception.getMessage());
			    				
			    				callback.onAddConditionError(exception);
			    			} 
		            		
		            	}
		            	
		            	// The refresh starts only for a non-null collection. Its callback receives
		            	// both the context and that collection, which it needs for the ADD link.
		            	um.refreshToken(this.context, new ActualRefreshTokenCallback(this.context, conds));   	            	
		            }
				}

				@Override
				public void onGetConditionsHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onGetConditionsHTTPError");
					// A failure of the collection fetch ends the add before any token refresh is
					// attempted.
					callback.onAddConditionHTTPError(exception);
				}

				@Override
				public void onGetConditionsError(Exception exception) {
					Log.d("ACT_SECRET", "onGetConditionsError");
					callback.onAddConditionError(exception);
				} 		    	 
		     };
	    	 
	    	 this.getConditions(context, new ActualGetConditionsCallback(context, sValue, sDescription));    	
	     }
	    
	    /**
	     * Adds a goal to a named condition. It first calls UserManager.getUser with the literal
	     * arguments shown. On success it looks up the condition, takes its ADD_GOALS link and
	     * sends the goal as JSON with the token from UserDBEntry. The returned User is used only
	     * for its null check.
	     */
	    public void addGoalToCondition(final Context context, final String sConditionName, final Goal goal, final AddGoalCallback callback){
	    	UserManager um = UserManager.getInstance_2();
	    	// Carries the context, condition name and goal through the asynchronous steps that
	    	// follow the user lookup.
	    	class ActualGetUserCallback extends GetUserCallback{
	    		
	    		Context context;
	    		Goal goal;
	    		String conditionName;

	    		public ActualGetUserCallback(Context ctx, String sConditionName, Goal gs) {
					super();
					goal = gs;
					this.context = ctx;
					this.conditionName = sConditionName;
				} 

				@Override
				public void onGetUserSuccess(User user) {
					Log.d("ACT_SECRET", "onGetConditionSuccess"); 
					// With a null user no condition lookup starts and no callback is invoked.
					if(user != null){ 
						// Nested one level deeper. It reads the goal from mg and the context from
						// the enclosing ActualGetUserCallback.
						class ActualGetConditionCallback extends GetConditionCallback{
	    		    		
	    		    		Goal mg;

	    		    		public ActualGetConditionCallback(Goal goal) {
								super();
								mg = goal;
							} 

							@Override
							public void onGetConditionSuccess(ClinicalCondition cond) {
								Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
	    	    				if(cond != null){

	    	    					Link addGoalLink = null;
	    	    					try {
	    	    						// ADD_GOALS is read from the single condition's
	    	    						// hypermedia. Without that relation the chain ends with
	    	    						// onAddGoalError.
	    	    						addGoalLink = extractLink(cond.getHypermedia(), ERelations.ADD_GOALS);
	    	    					} catch (LinkNotFoundException e) {
	    	    						e.printStackTrace();
	    	    						callback.onAddGoalError(e);
	    	    						return;
	    	    					}
	    	    					
	    	    					String requestBody = null;
	    		    				try{
	    		    					// Serialization, UserDBEntry construction and starting the
	    		    					// task share one try, so a failure in any of them goes to
	    		    					// onAddGoalError.
	    		    					requestBody = goalToJSON(mg);

	    		    					// The qualified this reaches the outer callback's stored
	    		    					// context from inside the nested class.
	    		    					UserDBEntry usr = new UserDBEntry(ActualGetUserCallback.this.context);

	    		    					Request request = new Request();
	    		    					request.addHeader("Content-Type", "application/json");
	    		    					request.addHeader("Authorized-By", usr.token);
	    		    					request.setBody(requestBody);
	    		    					request.setLink(addGoalLink);
	    		    					new RESTTask(request, new RestTaskCallback(){

	    		    						@Override
	    		    						public void onTaskComplete(Response response) {
	    		    							if(response.hasHTTPException()){
	    		    								callback.onAddGoalHTTPError(response.getException());
	    		    							}else{
	    		    								callback.onAddGoalSuccess();
	    		    							}                 
	    		    						}

	    		    					}).execute();	
	    		    				}catch (Exception e) {
	    		    					callback.onAddGoalError(e);
	    		    				}       
	    	    				}	    	    				
							} 

							@Override
							public void onGetConditionHTTPError(HTTPException exception) {							
								Log.d("ACT_SECRET", "onGetConditionHTTPError");
								callback.onAddGoalHTTPError(exception);
							}

							@Override
							public void onGetConditionError(Exception exception) {							
								Log.d("ACT_SECRET", "onGetConditionError");
								callback.onAddGoalError(exception);
							}	    		    		
						 };
						 
						 // Starts the lookup chain getCondition, then getConditions, then
						 // getBaseLinks. It is reached only after the user lookup succeeded.
						 getCondition(this.context, this.conditionName, new ActualGetConditionCallback(this.goal));
					}	    	            
				}

				@Override
				public void onGetUserHTTPError(HTTPException exception) {
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					// HTTP errors from the user lookup reach the goal callback directly, and the
					// condition is never fetched.
					callback.onAddGoalHTTPError(exception);
				}

				@Override
				public void onGetUserError(Exception exception) {
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onAddGoalError(exception);
				} 
	    	}
	    	
	    	// Entry point of the chain. Only the user lookup starts here; the condition lookup
	    	// starts from its success handler.
	    	um.getUser(context, "userId", 
					   "password", new ActualGetUserCallback(context, sConditionName, goal));
	    }
	    
	    /**
	     * Lists a condition's goals. It resolves the condition by name, follows its GOALS link and
	     * parses the body as Goals. The request is sent with no extra headers.
	     */
	    public void getGoals(final Context context, final String sCondition, final GetGoalsCallback callback){
	    	 
	    	   class ActualGetConditionCallback extends GetConditionCallback{
	    		
	    		       public ActualGetConditionCallback() {
							super();
						} 

						@Override
						public void onGetConditionSuccess(ClinicalCondition cond) {
							Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
		    				if(cond != null){

		    					Link addGoalslink = null;
		    					try {
		    						// A missing GOALS relation ends the chain with onGetGoalsError
		    						// and no request is sent.
		    						addGoalslink = extractLink(cond.getHypermedia(), ERelations.GOALS);
		    					} catch (LinkNotFoundException e) {
		    						e.printStackTrace();
		    						callback.onGetGoalsError(e);
		    						return;
		    					}

		    					Request request = new Request();
		    					request.link = addGoalslink;
		    					new RESTTask(request, new RestTaskCallback(){

		    						@Override
		    						public void onTaskComplete(Response response) {
		    							Log.d("TEST", "GetGoals -> onTaskComplete");
		    							if(response.hasHTTPException()){
		    								callback.onGetGoalsHTTPError(response.getException());
		    							}else{

		    								Goals goals = null;
		    								try{
		    									// goalListFromJSON rethrows parse errors; the return
		    									// after reporting keeps success from firing.
		    									goals = goalListFromJSON(response.body);
		    								}catch(Exception e){
		    									callback.onGetGoalsError(e);
		    									return;
		    								}              
		    								callback.onGetGoalsSuccess(goals);
		    							} 
		    						}

		    					}).execute();	   	    					
	    					  
		    				}else {
		    					   // A null condition is reported as an error instead of being
		    					   // dereferenced.
		    					   callback.onGetGoalsError(new Exception("No Clinical Conditions found!"));
		    				   }	    	    				
						} 

						@Override
						public void onGetConditionHTTPError(HTTPException exception) {							
							// HTTP and other failures from the condition lookup keep their
							// category when passed to the goals callback.
							Log.d("ACT_SECRET", "onGetGoalsHTTPError");
							callback.onGetGoalsHTTPError(exception);
						}

						@Override
						public void onGetConditionError(Exception exception) {							
							Log.d("ACT_SECRET", "onGetGoalsError");
							callback.onGetGoalsError(exception);
						}	    		     
	    		};
	    		
	    		 getCondition(context, sCondition, new ActualGetConditionCallback());
	     }
	    
	    /**
	     * Resolves the condition by name, follows its ADD_REMINDERS link and sends the reminder as
	     * JSON with a JSON Content-Type header. Success carries no data.
	     */
	    public void addReminderToCondition(final Context context, final String sConditionName, final Reminder reminder, final AddReminderCallback callback){	    	
	    	class ActualGetConditionCallback extends GetConditionCallback{
	    		
	    		/**
	    		 * The reminder to send, captured when the callback is created and serialized only
	    		 * after the condition is found.
	    		 */
	    		Reminder reminder;

	    		public ActualGetConditionCallback(Reminder rm) {
					super();
					this.reminder = rm;
				}

				@Override
				public void onGetConditionSuccess(ClinicalCondition cond) {
					Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
    				if(cond != null){

    					Link addReminderLink = null;
    					try {
    						// ADD_REMINDERS is read from the single condition's hypermedia.
    						addReminderLink = extractLink(cond.getHypermedia(), ERelations.ADD_REMINDERS);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onAddReminderError(e);
    						return;
    					}    	    					
    					
    					String requestBody = null;
	    				try{
	    					// reminderToJSON and starting the task share one try, so any failure
	    					// there goes to onAddReminderError.
	    					requestBody = reminderToJSON(this.reminder);

	    					Request request = new Request();
	    					request.addHeader("Content-Type", "application/json");
	    					request.setBody(requestBody);
	    					request.setLink(addReminderLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							// Only the HTTP-exception flag decides the outcome; the body
	    							// is not inspected.
	    							if(response.hasHTTPException()){
	    								callback.onAddReminderHTTPError(response.getException());
	    							}else{
	    								callback.onAddReminderSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onAddReminderError(e);
	    				}       
    				}	    	    				
				} 

				@Override
				public void onGetConditionHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					callback.onAddReminderHTTPError(exception);
				}

				@Override
				public void onGetConditionError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onAddReminderError(exception);
				}	    		    		
			 };
			 
	    	 getCondition(context, sConditionName, new ActualGetConditionCallback(reminder));
	    }
	    
	    /**
	     * Resolves the condition by name, follows its REMINDERS link and parses the response as
	     * Reminders. The request is sent with no extra headers.
	     */
	    public void getReminders(final Context context, final String sCondition, final GetRemindersCallback callback){
	    	 
	    	   class ActualGetConditionCallback extends GetConditionCallback{
	    		
	    		       public ActualGetConditionCallback() {
							super();
						} 

						@Override
						public void onGetConditionSuccess(ClinicalCondition cond) {
							Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
		    				if(cond != null){

		    					Link addReminderslink = null;
		    					try {
		    						// A missing REMINDERS relation ends the chain with
		    						// onGetRemindersError.
		    						addReminderslink = extractLink(cond.getHypermedia(), ERelations.REMINDERS);
		    					} catch (LinkNotFoundException e) {
		    						e.printStackTrace();
		    						callback.onGetRemindersError(e);
		    						return;
		    					}

		    					Request request = new Request();
		    					request.link = addReminderslink;
		    					new RESTTask(request, new RestTaskCallback(){

		    						@Override
		    						public void onTaskComplete(Response response) {
		    							Log.d("TEST", "GetReminders -> onTaskComplete");
		    							if(response.hasHTTPException()){
		    								callback.onGetRemindersHTTPError(response.getException());
		    							}else{

		    								Reminders reminders = null;
		    								try{
		    									// Parse failures are reported and the return keeps
		    									// onGetRemindersSuccess from also firing.
		    									reminders = reminderListFromJSON(response.body);
		    								}catch(Exception e){
		    									callback.onGetRemindersError(e);
		    									return;
		    								}              
		    								callback.onGetRemindersSuccess(reminders);
		    							} 
		    						}

		    					}).execute();	   	    					
	    					  
		    				}else {
		    					   // A null condition is reported as an error instead of being
		    					   // dereferenced.
		    					   callback.onGetRemindersError(new Exception("No Clinical Conditions found!"));
		    				   }	    	    				
						} 

						@Override
						public void onGetConditionHTTPError(HTTPException exception) {							
							Log.d("ACT_SECRET", "onGetRemindersHTTPError");
							callback.onGetRemindersHTTPError(exception);
						}

						@Override
						public void onGetConditionError(Exception exception) {							
							Log.d("ACT_SECRET", "onGetRemindersError");
							callback.onGetRemindersError(exception);
						}	    		     
	    		};
	    		
	    		 getCondition(context, sCondition, new ActualGetConditionCallback());
	     }
	    
	    /**
	     * Resolves the condition by name, follows its ADD_SYMPTOMS link and sends the symptom as
	     * JSON. The outcome is decided only by whether the response carries an HTTP exception.
	     */
	    public void addSymptomToCondition(final Context context, final String sConditionName, final Symptom symptom, final AddSymptomCallback callback){
	    	class ActualGetConditionCallback extends GetConditionCallback{
	    		
	    		Symptom symptom;

	    		public ActualGetConditionCallback(Symptom sym) {
					super();
					this.symptom = sym;
				}

				@Override
				public void onGetConditionSuccess(ClinicalCondition cond) {
					Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
    				if(cond != null){

    					Link addSymptomLink = null;
    					try {
    						// ADD_SYMPTOMS is read from the single condition's hypermedia.
    						addSymptomLink = extractLink(cond.getHypermedia(), ERelations.ADD_SYMPTOMS);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onAddSymptomError(e);
    						return;
    					}

    					String requestBody = null;
	    				try{
	    					// symptomToJSON, request building and starting the task share one try;
	    					// any failure goes to onAddSymptomError.
	    					requestBody = symptomToJSON(this.symptom);

	    					Request request = new Request();
	    					request.addHeader("Content-Type", "application/json");
	    					request.setBody(requestBody);
	    					request.setLink(addSymptomLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onAddSymptomHTTPError(response.getException());
	    							}else{
	    								callback.onAddSymptomSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onAddSymptomError(e);
	    				}       
    				}	    	    				
				} 

				@Override
				public void onGetConditionHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					callback.onAddSymptomHTTPError(exception);
				}

				@Override
				public void onGetConditionError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onAddSymptomError(exception);
				}	    		    		
			 };
			 
	    	 getCondition(context, sConditionName, new ActualGetConditionCallback(symptom));
	    }
	    
	    /**
	     * Updates a symptom by first reading the server's current copy. getSymptom builds the item
	     * address from the symptom's id, and the copy it returns supplies the UPDATE link. Four
	     * fields from the caller's symptom are written onto that copy, and the whole copy is sent
	     * back. Four requests precede the update: root links, conditions, symptoms and the item.
	     */
	    public void modifySymptom(final Context context, final String sConditionName, final Symptom symptom, final ModifySymptomCallback callback){
	    	class ActualGetSymptomCallback extends GetSymptomCallback{
	    		
	    		/**
	    		 * The caller's symptom holding the new values. In onGetSymptomSuccess the
	    		 * parameter named symptom is the server copy, not this object.
	    		 */
	    		Symptom _symptom;

	    		public ActualGetSymptomCallback(Symptom symptom) {
					super();
					_symptom = symptom;
				}

				@Override
				public void onGetSymptomSuccess(Symptom symptom) {
					Log.d("ACT_SECRET", "onGetSymptomSuccess");   	    				
    				if(symptom != null){

    					Link modifySymptomLink = null;
    					try {
    						// UPDATE is taken from the fetched symptom's own hypermedia, not from
    						// the condition.
    						modifySymptomLink = extractLink(symptom.getHypermedia(), ERelations.UPDATE);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onModifySymptomError(e);
    						return;
    					}
    					
    					String requestBody = null;
	    				try{
	    					// Name, text, description and type come from the caller. Every other
	    					// field keeps the value the server returned and is serialized back
	    					// with it.
	    					symptom.setName(_symptom.getName());
	    					symptom.setText(_symptom.getText());
	    					symptom.setDescription(_symptom.getDescription());
	    					symptom.setType(_symptom.getType());

	    					requestBody = symptomToJSON(symptom);

	    					Request request = new Request();
	    					request.addHeader("Content-Type", "application/json");
	    					request.setBody(requestBody);
	    					request.setLink(modifySymptomLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onModifySymptomHTTPError(response.getException());
	    							}else{
	    								callback.onModifySymptomSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onModifySymptomError(e);
	    				}       
    				}else{
    					// getSymptom reported success with a null symptom, which happens when the
    					// item body parses to null.
    					callback.onModifySymptomError(new Exception("No Symptom found!"));
    				}
				} 

				@Override
				public void onGetSymptomHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					callback.onModifySymptomHTTPError(exception);
				}

				@Override
				public void onGetSymptomError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onModifySymptomError(exception);
				}	    		    		
			 };
			 
	    	 // String.valueOf turns the id into the path segment; id 12 becomes 12. A null symptom
	    	 // throws here, synchronously, before any request or callback.
	    	 this.getSymptom(context, sConditionName, String.valueOf(symptom.getId()), new ActualGetSymptomCallback(symptom));
	    }
	    
	    /**
	     * Resolves the condition by name, follows its SYMPTOMS link and parses the body as
	     * Symptoms. The collection's hypermedia is what getSymptom later uses to address single
	     * items.
	     */
	    public void getSymptoms(final Context context, final String sCondition, final GetSymptomsCallback callback){
    	 
 	   class ActualGetConditionCallback extends GetConditionCallback{
 		
 		       public ActualGetConditionCallback() {
						super();
					} 

					@Override
					public void onGetConditionSuccess(ClinicalCondition cond) {
						Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
	    				if(cond != null){

	    					Link addSymptomslink = null;
	    					try {
	    						// A missing SYMPTOMS relation ends the chain with
	    						// onGetSymptomsError.
	    						addSymptomslink = extractLink(cond.getHypermedia(), ERelations.SYMPTOMS);
	    					} catch (LinkNotFoundException e) {
	    						e.printStackTrace();
	    						callback.onGetSymptomsError(e);
	    						return;
	    					}

	    					Request request = new Request();
	    					request.link = addSymptomslink;
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							Log.d("TEST", "GetSymptoms -> onTaskComplete");
	    							if(response.hasHTTPException()){
	    								callback.onGetSymptomsHTTPError(response.getException());
	    							}else{

	    								Symptoms reminders = null;
	    								try{
	    									// The Symptoms result is held in the variable named
	    									// reminders; parse failures are reported and the
	    									// return skips success.
	    									reminders = symptomListFromJSON(response.body);
	    								}catch(Exception e){
	    									callback.onGetSymptomsError(e);
	    									return;
	    								}              
	    								callback.onGetSymptomsSuccess(reminders);
	    							} 
	    						}

	    					}).execute();	   	    					
 					  
	    				}else {
	    					   // A null condition is reported as an error instead of being
	    					   // dereferenced.
	    					   callback.onGetSymptomsError(new Exception("No Clinical Conditions found!"));
	    				   }	    	    				
					} 

					@Override
					public void onGetConditionHTTPError(HTTPException exception) {							
						Log.d("ACT_SECRET", "onGetSymptomsHTTPError");
						callback.onGetSymptomsHTTPError(exception);
					}

					@Override
					public void onGetConditionError(Exception exception) {							
						Log.d("ACT_SECRET", "onGetSymptomsError");
						callback.onGetSymptomsError(exception);
					}	    		     
 		};
 		
 		 this.getCondition(context, sCondition, new ActualGetConditionCallback());
  }
	    
	    /**
	     * Fetches one symptom by id. It lists the condition's symptoms, takes the collection's
	     * SELF link, appends a slash and the id, and requests that address. The body is parsed as
	     * a single Symptom.
	     */
	    public void getSymptom(final Context context, final String sCondition, final String symptomID, final GetSymptomCallback callback){
	    	class ActualGetSymptomsCallback extends GetSymptomsCallback{
	    		
	    		/**
	    		 * The id string appended to the collection's SELF href once the list arrives.
	    		 */
	    		String _symptomID;

	    		public ActualGetSymptomsCallback(String symptomID) {
					super();
					_symptomID = symptomID;
				}

				@Override
				public void onGetSymptomsSuccess(Symptoms symptoms) {
					Log.d("ACT_SECRET", "onGetSymptomsSuccess");   	    				
    				if(symptoms != null){
    					Link getSymptomlink = null;
    	    			try {
    	    				// SELF here belongs to the symptoms collection, so the item address is
    	    				// derived from the list address rather than from any entry in the
    	    				// list.
    	    				getSymptomlink = extractLink(symptoms.getHypermedia(), ERelations.SELF);
    	    				// Appending changes the Link object stored in the collection's
    	    				// hypermedia, so that collection's SELF href no longer addresses the
    	    				// list. Example: a SELF href H with id 12 becomes H/12; an empty id
    	    				// gives H/ instead.
    	    				getSymptomlink.setHref(getSymptomlink.getHref() + "/" + _symptomID);
    	    			} catch (LinkNotFoundException e) {
    	    				e.printStackTrace();
    	    				callback.onGetSymptomError(e);
    	    				return;
    	    			}

    					Request request = new Request();
    					request.link = getSymptomlink;
    					new RESTTask(request, new RestTaskCallback(){

    						@Override
    						public void onTaskComplete(Response response) {
    							Log.d("TEST", "GetSymptom -> onTaskComplete");
    							if(response.hasHTTPException()){
    								callback.onGetSymptomHTTPError(response.getException());
    							}else{

    								Symptom symptom = null;
    								try{
    									// symptomFromJSON rethrows parse failures; the return
    									// keeps onGetSymptomSuccess from also firing.
    									symptom = symptomFromJSON(response.body);
    								}catch(Exception e){
    									callback.onGetSymptomError(e);
    									return;
    								}              
    								callback.onGetSymptomSuccess(symptom);
    							} 
    						}

    					}).execute();		
    				}else {
 					   // The symptoms list parsed to null, so no SELF link is available.
 					   callback.onGetSymptomError(new Exception("No Symptoms found!"));
 				}
				} 

				@Override
				public void onGetSymptomsHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetSymptomsHTTPError");
					callback.onGetSymptomHTTPError(exception);
				}

				@Override
				public void onGetSymptomsError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetSymptomsError");
					callback.onGetSymptomError(exception);
				}	    		    		
			 };
			 
	    	 this.getSymptoms(context, sCondition, new ActualGetSymptomsCallback(symptomID));
	    }
	    
	    /**
	     * Deletes a symptom. It first fetches the symptom through getSymptom, which yields its
	     * DELETE link, and then sends a request with the stored token and no body.
	     */
	    public void deleteSymptom(final Context context, final String sCondition, final String symptomID, final DeleteSymptomCallback callback){
	    	class ActualGetSymptomCallback extends GetSymptomCallback{

	    		/**
	    		 * The context from which UserDBEntry is built once the symptom has been fetched.
	    		 */
	    		Context context;

	    		public ActualGetSymptomCallback(Context ctx) {
					super();
					this.context = ctx;
				}

				@Override
				public void onGetSymptomSuccess(Symptom symptom) {
					Log.d("ACT_SECRET", "onGetSymptomSuccess");   	    				
    				if(symptom != null){

    					Link deleteSymptomLink = null;
    					try {
    						// DELETE is taken from the fetched symptom's own hypermedia.
    						deleteSymptomLink = extractLink(symptom.getHypermedia(), ERelations.DELETE);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onDeleteSymptomError(e);
    						return;
    					}

	    				try{
	    					// The token is read from UserDBEntry at this moment. Constructing it
	    					// and starting the task share one try, so failures go to
	    					// onDeleteSymptomError.
	    					UserDBEntry usr = new UserDBEntry(this.context);

	    					Request request = new Request();
	    					request.addHeader("Authorized-By", usr.token);
	    					// HTTP header names are case-insensitive, so this spelling is
	    					// equivalent to Content-Type.
	    					request.addHeader("Content-type", "application/json");
	    					request.setLink(deleteSymptomLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onDeleteSymptomHTTPError(response.getException());
	    							}else{
	    								callback.onDeleteSymptomSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onDeleteSymptomError(e);
	    				}
    				}else{
    					callback.onDeleteSymptomError(new Exception("No Symptom found!"));
    				}
				} 

				@Override
				public void onGetSymptomHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onDeleteSymptomHTTPError");
					callback.onDeleteSymptomHTTPError(exception);
				}

				@Override
				public void onGetSymptomError(Exception exception) {							
					Log.d("ACT_SECRET", "onDeleteSymptomError");
					callback.onDeleteSymptomError(exception);
				}	    		    		
			 };
			 
	    	 // The symptom is fetched first because only the item's hypermedia carries the DELETE
	    	 // link.
	    	 this.getSymptom(context, sCondition, symptomID, new ActualGetSymptomCallback(context));
	    }
	    
	    /**
	     * Resolves the condition by name, follows its ADD_WORKOUTS link and sends the workout as
	     * JSON. Success carries no data.
	     */
	    public void addWorkoutToCondition(final Context context, final String sConditionName, final Workout workout, final AddWorkoutCallback callback){
	    	class ActualGetConditionCallback extends GetConditionCallback{
	    		
	    		Workout workout;

	    		public ActualGetConditionCallback(Workout sym) {
					super();
					this.workout = sym;
				}

				@Override
				public void onGetConditionSuccess(ClinicalCondition cond) {
					Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
    				if(cond != null){

    					Link addWorkoutLink = null;
    					try {
    						// ADD_WORKOUTS is read from the single condition's hypermedia.
    						addWorkoutLink = extractLink(cond.getHypermedia(), ERelations.ADD_WORKOUTS);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onAddWorkoutError(e);
    						return;
    					}

    					String requestBody = null;
	    				try{
	    					// workoutToJSON, request building and starting the task share one try;
	    					// any failure goes to onAddWorkoutError.
	    					requestBody = workoutToJSON(this.workout);

	    					Request request = new Request();
	    					request.addHeader("Content-Type", "application/json");
	    					request.setBody(requestBody);
	    					request.setLink(addWorkoutLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onAddWorkoutHTTPError(response.getException());
	    							}else{
	    								callback.onAddWorkoutSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onAddWorkoutError(e);
	    				}       
    				}	    	    				
				} 

				@Override
				public void onGetConditionHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					callback.onAddWorkoutHTTPError(exception);
				}

				@Override
				public void onGetConditionError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onAddWorkoutError(exception);
				}	    		    		
			 };
			 
	    	 this.getCondition(context, sConditionName, new ActualGetConditionCallback(workout));
	    }
	    
	    /**
	     * Fetches the stored workout by id to obtain its UPDATE link. It then sends the server
	     * copy with five fields taken from the caller's workout.
	     */
	    public void modifyWorkout(final Context context, final String sConditionName, final Workout workout, final ModifyWorkoutCallback callback){
	    	// _workout holds the caller's edits. onGetWorkoutSuccess receives the server copy in a
	    	// parameter also named workout, which shadows the enclosing method's parameter.
	    	class ActualGetWorkoutCallback extends GetWorkoutCallback{

	    		Workout _workout;

	    		public ActualGetWorkoutCallback(Workout workout) {
					super();
					_workout = workout;
				}

				@Override
				public void onGetWorkoutSuccess(Workout workout) {
					Log.d("ACT_SECRET", "onGetWorkoutSuccess");   	    				
    				if(workout != null){

    					Link modifyWorkoutLink = null;
    					try {
    						// UPDATE is taken from the fetched workout's own hypermedia.
    						modifyWorkoutLink = extractLink(workout.getHypermedia(), ERelations.UPDATE);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onModifyWorkoutError(e);
    						return;
    					}

    					String requestBody = null;
	    				try{
	    					// Name, text, description, type and the URL of instructional content are
	    					// copied from the caller's workout. Every other field keeps the server's value.
	    					workout.setName(_workout.getName());
	    					workout.setText(_workout.getText());
	    					workout.setDescription(_workout.getDescription());
	    					workout.setType(_workout.getType());
	    					workout.setUrlOfInstructionalContent(_workout.getUrlOfInstructionalContent());

	    					requestBody = workoutToJSON(workout);

	    					Request request = new Request();
	    					request.addHeader("Content-Type", "application/json");
	    					request.setBody(requestBody);
	    					request.setLink(modifyWorkoutLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onModifyWorkoutHTTPError(response.getException());
	    							}else{
	    								callback.onModifyWorkoutSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onModifyWorkoutError(e);
	    				}       
    				}else{
    					// getWorkout reported success with a null workout, which happens when the
    					// item body parses to null.
    					callback.onModifyWorkoutError(new Exception("No Workout found!"));
    				}
				} 

				@Override
				public void onGetWorkoutHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					callback.onModifyWorkoutHTTPError(exception);
				}

				@Override
				public void onGetWorkoutError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onModifyWorkoutError(exception);
				}	    		    		
			 };
			 
	    	 // The id becomes the path segment appended to the workouts collection's SELF href. A
	    	 // null workout throws here, before any request.
	    	 this.getWorkout(context, sConditionName, String.valueOf(workout.getId()), new ActualGetWorkoutCallback(workout));
	    }
	    
	    /**
	     * Resolves the condition by name, follows its WORKOUTS link and parses the body as
	     * Workouts. The collection's hypermedia is what getWorkout uses to address single items.
	     */
	    public void getWorkouts(final Context context, final String sCondition, final GetWorkoutsCallback callback){
    	 
  	   class ActualGetConditionCallback extends GetConditionCallback{
  		
  		       public ActualGetConditionCallback() {
						super();
					} 

					@Override
					public void onGetConditionSuccess(ClinicalCondition cond) {
						Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
	    				if(cond != null){

	    					Link addWorkoutslink = null;
	    					try {
	    						// A missing WORKOUTS relation ends the chain with
	    						// onGetWorkoutsError.
	    						addWorkoutslink = extractLink(cond.getHypermedia(), ERelations.WORKOUTS);
	    					} catch (LinkNotFoundException e) {
	    						e.printStackTrace();
	    						callback.onGetWorkoutsError(e);
	    						return;
	    					}

	    					Request request = new Request();
	    					request.link = addWorkoutslink;
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							Log.d("TEST", "GetWorkouts -> onTaskComplete");
	    							if(response.hasHTTPException()){
	    								callback.onGetWorkoutsHTTPError(response.getException());
	    							}else{

	    								Workouts reminders = null;
	    								try{
	    									// Parse failures are reported and the return keeps
	    									// onGetWorkoutsSuccess from also firing.
	    									reminders = workoutListFromJSON(response.body);
	    								}catch(Exception e){
	    									callback.onGetWorkoutsError(e);
	    									return;
	    								}              
	    								callback.onGetWorkoutsSuccess(reminders);
	    							} 
	    						}

	    					}).execute();	   	    					
  					  
	    				}else {
	    					   // A null condition is reported as an error instead of being
	    					   // dereferenced.
	    					   callback.onGetWorkoutsError(new Exception("No Clinical Conditions found!"));
	    				   }	    	    				
					} 

					@Override
					public void onGetConditionHTTPError(HTTPException exception) {							
						Log.d("ACT_SECRET", "onGetWorkoutsHTTPError");
						callback.onGetWorkoutsHTTPError(exception);
					}

					@Override
					public void onGetConditionError(Exception exception) {							
						Log.d("ACT_SECRET", "onGetWorkoutsError");
						callback.onGetWorkoutsError(exception);
					}	    		     
  		};
  		
  		 this.getCondition(context, sCondition, new ActualGetConditionCallback());
   }
	    
	    /**
	     * Fetches one workout by id. It lists the condition's workouts, takes the collection's
	     * SELF link, appends a slash and the id, and requests that address. The body is parsed as
	     * a single Workout.
	     */
	    public void getWorkout(final Context context, final String sCondition, final String workoutID, final GetWorkoutCallback callback){
	    	class ActualGetWorkoutsCallback extends GetWorkoutsCallback{

	    		String _workoutID;

	    		public ActualGetWorkoutsCallback(String workoutID) {
					super();
					_workoutID = workoutID;
				}

				@Override
				public void onGetWorkoutsSuccess(Workouts workouts) {
					Log.d("ACT_SECRET", "onGetWorkoutsSuccess");   	    				
    				if(workouts != null){
    					Link getWorkoutlink = null;
    	    			try {
    	    				getWorkoutlink = extractLink(workouts.getHypermedia(), ERelations.SELF);
    	    				// Appending changes the Link object stored in the collection's
    	    				// hypermedia. Example: a SELF href H with id 7 becomes H/7.
    	    				getWorkoutlink.setHref(getWorkoutlink.getHref() + "/" + _workoutID);
    	    			} catch (LinkNotFoundException e) {
    	    				e.printStackTrace();
    	    				callback.onGetWorkoutError(e);
    	    				return;
    	    			}

    					Request request = new Request();
    					request.link = getWorkoutlink;
    					new RESTTask(request, new RestTaskCallback(){

    						@Override
    						public void onTaskComplete(Response response) {
    							Log.d("TEST", "GetWorkout -> onTaskComplete");
    							if(response.hasHTTPException()){
    								callback.onGetWorkoutHTTPError(response.getException());
    							}else{

    								Workout workout = null;
    								try{
    									// workoutFromJSON rethrows parse failures; the return
    									// keeps onGetWorkoutSuccess from also firing.
    									workout = workoutFromJSON(response.body);
    								}catch(Exception e){
    									callback.onGetWorkoutError(e);
    									return;
    								}              
    								callback.onGetWorkoutSuccess(workout);
    							} 
    						}

    					}).execute();		
    				}else {
 					   // The workouts list parsed to null, so no SELF link is available.
 					   callback.onGetWorkoutError(new Exception("No Workouts found!"));
 				}
				} 

				@Override
				public void onGetWorkoutsHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetWorkoutsHTTPError");
					callback.onGetWorkoutHTTPError(exception);
				}

				@Override
				public void onGetWorkoutsError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetWorkoutsError");
					callback.onGetWorkoutError(exception);
				}	    		    		
			 };
			 
	    	 this.getWorkouts(context, sCondition, new ActualGetWorkoutsCallback(workoutID));
	    }
	    
	    /**
	     * Deletes a workout. It first fetches the workout through getWorkout to obtain its DELETE
	     * link, and then sends a request with the stored token and no body.
	     */
	    public void deleteWorkout(final Context context, final String sCondition, final String workoutID, final DeleteWorkoutCallback callback){
	    	class ActualGetWorkoutCallback extends GetWorkoutCallback{

	    		Context context;

	    		public ActualGetWorkoutCallback(Context ctx) {
					super();
					this.context = ctx;
				}

				@Override
				public void onGetWorkoutSuccess(Workout workout) {
					Log.d("ACT_SECRET", "onGetWorkoutSuccess");   	    				
    				if(workout != null){

    					Link deleteWorkoutLink = null;
    					try {
    						// DELETE is taken from the fetched workout's own hypermedia.
    						deleteWorkoutLink = extractLink(workout.getHypermedia(), ERelations.DELETE);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onDeleteWorkoutError(e);
    						return;
    					}

	    				try{
	    					// The token is read from UserDBEntry at this moment. Construction and
	    					// starting the task share one try, so failures go to
	    					// onDeleteWorkoutError.
	    					UserDBEntry usr = new UserDBEntry(this.context);

	    					Request request = new Request();
	    					request.addHeader("Authorized-By", usr.token);
	    					request.addHeader("Content-type", "application/json");
	    					request.setLink(deleteWorkoutLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onDeleteWorkoutHTTPError(response.getException());
	    							}else{
	    								callback.onDeleteWorkoutSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onDeleteWorkoutError(e);
	    				}
    				}else{
    					callback.onDeleteWorkoutError(new Exception("No Workout found!"));
    				}
				} 

				@Override
				public void onGetWorkoutHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onDeleteWorkoutHTTPError");
					callback.onDeleteWorkoutHTTPError(exception);
				}

				@Override
				public void onGetWorkoutError(Exception exception) {							
					Log.d("ACT_SECRET", "onDeleteWorkoutError");
					callback.onDeleteWorkoutError(exception);
				}	    		    		
			 };
			 
	    	 this.getWorkout(context, sCondition, workoutID, new ActualGetWorkoutCallback(context));
	    }
	    
	    /**
	     * Resolves the condition by name, follows its ADD_EDUCATIONALS link and sends the
	     * educational item as JSON. Only the HTTP-exception flag decides success.
	     */
	    public void addEducationalToCondition(final Context context, final String sConditionName, final Educational educational, final AddEducationalCallback callback){
	    	class ActualGetConditionCallback extends GetConditionCallback{

	    		Educational educational;

	    		public ActualGetConditionCallback(Educational sym) {
					super();
					this.educational = sym;
				}

				@Override
				public void onGetConditionSuccess(ClinicalCondition cond) {
					Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
    				if(cond != null){

    					Link addEducationalLink = null;
    					try {
    						// ADD_EDUCATIONALS is read from the single condition's hypermedia.
    						addEducationalLink = extractLink(cond.getHypermedia(), ERelations.ADD_EDUCATIONALS);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onAddEducationalError(e);
    						return;
    					}

    					String requestBody = null;
	    				try{
	    					// educationalToJSON, request building and starting the task share one
	    					// try; any failure goes to onAddEducationalError.
	    					requestBody = educationalToJSON(this.educational);

	    					Request request = new Request();
	    					request.addHeader("Content-Type", "application/json");
	    					request.setBody(requestBody);
	    					request.setLink(addEducationalLink);
	    					new RESTTask(request, new RestTaskCallback(){

	    						@Override
	    						public void onTaskComplete(Response response) {
	    							if(response.hasHTTPException()){
	    								callback.onAddEducationalHTTPError(response.getException());
	    							}else{
	    								callback.onAddEducationalSuccess();
	    							}                 
	    						}

	    					}).execute();	
	    				}catch (Exception e) {
	    					callback.onAddEducationalError(e);
	    				}       
    				}	    	    				
				} 

				@Override
				public void onGetConditionHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetConditionHTTPError");
					callback.onAddEducationalHTTPError(exception);
				}

				@Override
				public void onGetConditionError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetConditionError");
					callback.onAddEducationalError(exception);
				}	    		    		
			 };
			 
	    	 this.getCondition(context, sConditionName, new ActualGetConditionCallback(educational));
	    }
	    
	    /**
	     * Resolves the condition by name, follows its EDUCATIONALS link and parses the body as
	     * Educationals. The request is sent with no extra headers.
	     */
	    public void getEducationals(final Context context, final String sCondition, final GetEducationalsCallback callback){
   	 
	   class ActualGetConditionCallback extends GetConditionCallback{
		
		       public ActualGetConditionCallback() {
					super();
				} 

				@Override
				public void onGetConditionSuccess(ClinicalCondition cond) {
					Log.d("ACT_SECRET", "onGetConditionSuccess");   	    				
    				if(cond != null){

    					Link addEducationalslink = null;
    					try {
    						// A missing EDUCATIONALS relation ends the chain with
    						// onGetEducationalsError.
    						addEducationalslink = extractLink(cond.getHypermedia(), ERelations.EDUCATIONALS);
    					} catch (LinkNotFoundException e) {
    						e.printStackTrace();
    						callback.onGetEducationalsError(e);
    						return;
    					}

    					Request request = new Request();
    					request.link = addEducationalslink;
    					new RESTTask(request, new RestTaskCallback(){

    						@Override
    						public void onTaskComplete(Response response) {
    							Log.d("TEST", "GetEducationals -> onTaskComplete");
    							if(response.hasHTTPException()){
    								callback.onGetEducationalsHTTPError(response.getException());
    							}else{

    								Educationals reminders = null;
    								try{
    									// Parse failures are reported and the return keeps
    									// onGetEducationalsSuccess from also firing.
    									reminders = educationalListFromJSON(response.body);
    								}catch(Exception e){
    									callback.onGetEducationalsError(e);
    									return;
    								}              
    								callback.onGetEducationalsSuccess(reminders);
    							} 
    						}

    					}).execute();	   	    					
					  
    				}else {
    					   // A null condition is reported as an error instead of being
    					   // dereferenced.
    					   callback.onGetEducationalsError(new Exception("No Clinical Conditions found!"));
    				   }	    	    				
				} 

				@Override
				public void onGetConditionHTTPError(HTTPException exception) {							
					Log.d("ACT_SECRET", "onGetEducationalsHTTPError");
					callback.onGetEducationalsHTTPError(exception);
				}

				@Override
				public void onGetConditionError(Exception exception) {							
					Log.d("ACT_SECRET", "onGetEducationalsError");
					callback.onGetEducationalsError(exception);
				}	    		     
		};
		
		 this.getCondition(context, sCondition, new ActualGetConditionCallback());
    }
	    
	    /**
	     * Every JSON helper below follows the same pattern. It creates its own Gson, logs a
	     * failure under the shown tag and rethrows the same exception, so the calling callback
	     * chooses how to report it. Gson.fromJson returns null for null or empty input instead of
	     * throwing.
	     */
	    public Conditions conditionListFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Conditions cndtns = gson.fromJson(jsonInput, Conditions.class);
		    		return cndtns;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		    }
	    
	    /**
	     * Parses a single ClinicalCondition object, as opposed to the Conditions wrapper parsed by
	     * conditionListFromJSON.
	     */
	    public ClinicalCondition conditionFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		ClinicalCondition cndtn = gson.fromJson(jsonInput, ClinicalCondition.class);
		    		return cndtn;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * Uses Gson defaults, so null fields are left out of the output.
	     */
	    public String conditionToJSON(ClinicalCondition cc) throws Exception{
    		try{
    			Gson gson = new Gson();
    			String condition = gson.toJson(cc);
    			return condition;
    		}catch(Exception e){
    			Log.e("Errore in parserizzazione", e.toString());
    			throw e;
    		}
    	}
	    
	    /**
	     * Produces the body sent to a condition's ADD_GOALS link.
	     */
	    public String goalToJSON(Goal goal) throws Exception{
    		try{
    			Gson gson = new Gson();
    			String sGoal = gson.toJson(goal);
    			return sGoal;
    		}catch(Exception e){
    			Log.e("Errore in parserizzazione", e.toString());
    			throw e;
    		}
    	}
	    
	    /**
	     * Parses the body returned by a condition's GOALS link.
	     */
	    public Goals goalListFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Goals goals = gson.fromJson(jsonInput, Goals.class);
		    		return goals;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * Produces the body sent to a condition's ADD_REMINDERS link.
	     */
	    public String reminderToJSON(Reminder reminder) throws Exception{
    		try{
    			Gson gson = new Gson();
    			String sReminder = gson.toJson(reminder);
    			return sReminder;
    		}catch(Exception e){
    			Log.e("Errore in parserizzazione", e.toString());
    			throw e;
    		}
    	}
	    
	    /**
	     * Parses the body returned by a condition's REMINDERS link.
	     */
	    public Reminders reminderListFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Reminders reminders = gson.fromJson(jsonInput, Reminders.class);
		    		return reminders;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * Used both for new symptoms and for the updated server copy in modifySymptom.
	     */
	    public String symptomToJSON(Symptom symptom) throws Exception{
    		try{
    			Gson gson = new Gson();
    			String sSymptom = gson.toJson(symptom);
    			return sSymptom;
    		}catch(Exception e){
    			Log.e("Errore in parserizzazione", e.toString());
    			throw e;
    		}
    	}
	    
	    /**
	     * Parses the single-item body fetched from the extended SELF address in getSymptom.
	     */
	    public Symptom symptomFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Symptom symptom = gson.fromJson(jsonInput, Symptom.class);
		    		return symptom;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * The parsed Symptoms also carries the hypermedia whose SELF link getSymptom extends.
	     */
	    public Symptoms symptomListFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Symptoms symptoms = gson.fromJson(jsonInput, Symptoms.class);
		    		return symptoms;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * Used both for new workouts and for the updated server copy in modifyWorkout.
	     */
	    public String workoutToJSON(Workout workout) throws Exception{
    		try{
    			Gson gson = new Gson();
    			String sWorkout = gson.toJson(workout);
    			return sWorkout;
    		}catch(Exception e){
    			Log.e("Errore in parserizzazione", e.toString());
    			throw e;
    		}
    	}
	    
	    /**
	     * Parses the single-item body fetched from the extended SELF address in getWorkout.
	     */
	    public Workout workoutFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Workout workout = gson.fromJson(jsonInput, Workout.class);
		    		return workout;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * The parsed Workouts also carries the hypermedia whose SELF link getWorkout extends.
	     */
	    public Workouts workoutListFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Workouts workouts = gson.fromJson(jsonInput, Workouts.class);
		    		return workouts;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * Produces the body sent to a condition's ADD_EDUCATIONALS link.
	     */
	    public String educationalToJSON(Educational educational) throws Exception{
    		try{
    			Gson gson = new Gson();
    			String sEducational = gson.toJson(educational);
    			return sEducational;
    		}catch(Exception e){
    			Log.e("Errore in parserizzazione", e.toString());
    			throw e;
    		}
    	}
	    
	    /**
	     * Parses the body returned by a condition's EDUCATIONALS link.
	     */
	    public Educationals educationalListFromJSON(String jsonInput) throws Exception{
		    	try{
		    		Gson gson = new Gson();
		    		Educationals educationals = gson.fromJson(jsonInput, Educationals.class);
		    		return educationals;
		    	}catch(Exception e){
		    		Log.e("Errore in parserizzazione", e.toString());
		    		throw e;
		    	}
		  }
	    
	    /**
	     * Returns the link whose rel equals the requested relation. The loop does not stop at a
	     * match, so when several links share a relation the last one wins; for links SELF, ADD,
	     * SELF, asking for SELF returns the third. No match, including an empty list, throws
	     * LinkNotFoundException naming the relation.
	     */
	    private Link extractLink(Hypermedia hypermedia, ERelations rel) throws LinkNotFoundException{
	        // Null arguments throw the unchecked IllegalArgumentException, which does not pass
	        // through the callers' LinkNotFoundException catch blocks.
	        if(hypermedia == null || rel == null){
	            throw new IllegalArgumentException("input parameter is null");
	        }
	        List<Link> links = hypermedia.getLinks();
	        Link selfLink = null;
	        for(Link l : links){
	            // equals is called on the non-null rel argument, so a link with a null rel simply
	            // does not match.
	            if(rel.equals(l.getRel())){
	                selfLink = l;
	            } 
	        }     
	        if(selfLink == null){
	            Log.e("Link non trovato","");
	            throw new LinkNotFoundException("link " + rel + " not found!");
	        }      
	        // The Link object stored in the hypermedia is returned as is, so setHref in getSymptom
	        // and getWorkout changes the collection's own link.
	        return selfLink;
	    }
	}
