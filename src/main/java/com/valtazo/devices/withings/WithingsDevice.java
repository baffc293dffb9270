/*
 * Connects to the Withings service through a chain of OAuth-style steps kept in app settings, then
 * fetches activity, body and sleep measures. Each step is an action whose canExecute checks the
 * settings written by the step before it. When that check fails, createPreliminaryAction hands
 * back the earlier step: retrieval falls back to the access token, which falls back to user
 * authorization, which falls back to a fresh request token. Request and access tokens come from
 * GET requests run as asynchronous REST tasks, while authorization loads a page in a shared
 * WebView and waits for the redirect to be reported by an event source. All state passed between
 * steps lives in Settings entries, and the clear action deletes them so the chain starts over.
 */
package com.valtazo.devices.withings;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.valtazo.RESTLayer.RESTTasks;
import com.valtazo.RESTLayer.Request;
import com.valtazo.RESTLayer.Response;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.marshalling.model.Link;
import com.valtazo.RESTLayer.marshalling.model.Methods;
import com.valtazo.devices.BaseDevice;
import com.valtazo.devices.DefaultExecutable;
import com.valtazo.devices.ICatalog;
import com.valtazo.devices.IConsequences;
import com.valtazo.devices.IEventListener;
import com.valtazo.devices.IEventSource;
import com.valtazo.devices.IExecutable;
import com.valtazo.devices.Utils;
import com.valtazo.withings.DecodeBody;
import com.valtazo.withings.Withings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the context, web view and page-load event source taken from the catalog; every inner
 * action reaches them through the enclosing instance.
 */
public class WithingsDevice extends BaseDevice {

    /**
     * Used to open a new Settings store in every check and action, so each one reads the current
     * stored values rather than a cached copy.
     */
    private Context mContext;

    /**
     * Web view in which the user authorization page is loaded.
     */
    private WebView mWww;
    /**
     * Reports page loads, with the loaded URL as event data, which UserAuthAction watches for the
     * redirect.
     */
    private IEventSource mWwwDone;


    /**
     * Looks up the three shared objects by name in the catalog; only the context is checked, so a
     * missing context stops construction with a RuntimeException after the casts have run.
     */
    public WithingsDevice(String name, ICatalog catalog)  {
        super(name);
        mContext = (Context)catalog.require("context");
        mWww = (WebView)catalog.require("www");
        mWwwDone = (IEventSource)catalog.require("wwwDone");
        if (mContext == null) {
            Log.d("MCONTEXT","is NULL!");
            throw new RuntimeException("mContext is null!");
        }
    }

    @Override
    public IExecutable getClearAction() {
        return(new WithingsDevice.ClearAction());
    }

    @Override
    public IExecutable getPrepareAction() {
        // Preparation starts from the access token step; its preliminary chain reaches back to
        // user authorization and the request token when their settings are missing or stale.
        return(new WithingsDevice.AccessTokenAction());
    }

    @Override
    public IExecutable getRetrieveAction(String argument) {
        // The argument selects which measure groups are fetched, by the substring checks in the
        // RetrieveAction constructor.
        return(new WithingsDevice.RetrieveAction(argument));
    }

    /**
     * The request token counts as fresh for 100,000 ms after the generation time stored by
     * RequestTokenAction: stored at 1,000,000 and checked at 1,099,999 gives true, at 1,100,000
     * gives false. No stored time means not valid.
     */
    private boolean isRequestTokenValid() {
        Settings s = new Settings(mContext);
        SettingsDBEntry rec = s.getSettingFromKey(getPropertyName("RequestTokenSecret_GENTIME"));
        if (rec == null)
            return false;
        else {
            // The stored value is a millisecond count written with String.valueOf, so parseLong
            // reads it back; a non-numeric value would throw NumberFormatException.
            long timestamp = Long.parseLong(rec.value1);
            return ((System.currentTimeMillis() - timestamp) < 100000L);
        }
    }

    /**
     * Authorized only when UserAuthAction has stored the exact string "true"; a missing entry
     * counts as not authorized.
     */
    private boolean isRequestTokenAuthorized() {
        Settings s = new Settings(mContext);
        SettingsDBEntry rec = s.getSettingFromKey(getPropertyName("RequestTokenSecret_AUTHORIZED"));
        if (rec == null)
            return false;
        else {
            return rec.value1.equals("true");
        }
    }

    /**
     * Always runnable and with no preliminary step, it removes every per-device key the other
     * actions write, including the last-measure timestamps that retrieval uses as start times.
     */
    private class ClearAction extends DefaultExecutable {

        public ClearAction() {super("CLEAR"); }

        @Override
        public boolean canExecute() {
            return true;
        }

        @Override
        public IExecutable createPreliminaryAction() {
            return(null);
        }

        @Override
        protected void doExecute(IConsequences cons) {
            Log.d("ACTION",getName());
            Settings s = new Settings(mContext);
            s.deleteSettingWithKey(getPropertyName("RequestTokenSecret"));
            s.deleteSettingWithKey(getPropertyName("RequestTokenSecret_GENTIME"));
            s.deleteSettingWithKey(getPropertyName("RequestTokenSecret_AUTHORIZED"));
            s.deleteSettingWithKey(getPropertyName("AccessTokenSecret"));
            s.deleteSettingWithKey(getPropertyName("UserId"));
            s.deleteSettingWithKey(getPropertyName("ACTIVITY_LAST_MEASURE_TIMESTAMP"));
            s.deleteSettingWithKey(getPropertyName("BODY_LAST_MEASURE_TIMESTAMP"));
            s.deleteSettingWithKey(getPropertyName("SLEEP_LAST_MEASURE_TIMESTAMP"));
            s.deleteSettingWithKey(getPropertyName("SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP"));

            // Completion fires synchronously with no data once all deletions are done.
            fireCompleted(null);
        }
    }

    /**
     * First step of the chain, with no preliminary step of its own; it needs only the API key,
     * which is read under a fixed key rather than through getPropertyName.
     */
    private class RequestTokenAction extends DefaultExecutable {

        public RequestTokenAction() { super("REQUESTTOKEN"); }

        @Override
        public boolean canExecute() {
            Settings s = new Settings(mContext);
            return s.getSettingFromKey("WITHINGS_API_KEY")!= null;
        }

        @Override
        public IExecutable createPreliminaryAction() {
            return(null);
        }

        @Override
        protected void doExecute(IConsequences cons) {
            final Settings  s = new Settings(mContext);
            SettingsDBEntry cks = s.getSettingFromKey("WITHINGS_API_KEY");
            String consumerKey = cks.value1;
            String consumerSecret = cks.value2;
            // The redirect URL setting must exist here, since its value1 is read directly when
            // building the address.
            SettingsDBEntry redirectURL = s.getSettingFromKey("WITHINGS_REDIRECT_URL");

            String url =
                    Withings.getInstance().getURLRequestToken(consumerKey, consumerSecret, redirectURL.value1);
            Request req = new Request();
            Link link = new Link();
            link.setMethod(Methods.GET);
            link.setHref(url);
            req.setLink(link);


            // RESTTask and RestTaskCallback are inner classes, so both are created on the
            // RESTTasks singleton; requireNonNull turns a missing singleton into a
            // NullPointerException at this point.
            RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                @Override
                public void onTaskComplete(Response response) {
                    // Any exception while decoding or storing the token pair goes to fireFailed
                    // instead of completing.
                    try {
                        String requestToken = DecodeBody.getValue(response.getBody(), "oauth_token");
                        String requestSecret = DecodeBody.getValue(response.getBody(), "oauth_token_secret");
                        s.newSetting(getPropertyName("RequestTokenSecret"), requestToken, requestSecret);
                        // This generation time is what isRequestTokenValid compares against,
                        // starting the 100,000 ms freshness window.
                        s.newSetting(getPropertyName("RequestTokenSecret_GENTIME"), String.valueOf(System.currentTimeMillis()),"");
                        fireCompleted(response.getBody());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        fireFailed(ex);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Second step: needs the API key and a stored request token still inside its freshness window;
     * otherwise its preliminary action is a new RequestTokenAction.
     */
    private class UserAuthAction extends DefaultExecutable {
        public UserAuthAction() { super("USERAUTH"); }

        @Override
        public boolean canExecute() {
            Settings s = new Settings(mContext);
            return s.getSettingFromKey("WITHINGS_API_KEY")!= null &&
                    s.getSettingFromKey(getPropertyName("RequestTokenSecret"))!= null &&
                    isRequestTokenValid();
        }

        @Override
        public IExecutable createPreliminaryAction() {
            if (canExecute())
                return(null);
            return(new RequestTokenAction());
        }

        @Override
        protected void doExecute(IConsequences cons) {
            final Settings s = new Settings(mContext);
            SettingsDBEntry cks = s.getSettingFromKey("WITHINGS_API_KEY");
            SettingsDBEntry rts = s.getSettingFromKey(getPropertyName("RequestTokenSecret"));
            String consumerKey = cks.value1;
            String consumerSecret = cks.value2;
            String requestToken = rts.value1;
            String requestSecret = rts.value2;

            // Builds the authorization page address from the consumer pair and the request token
            // pair read above.
            String url = Withings.getInstance().getURLUserAuthorization(consumerKey, consumerSecret, requestToken, requestSecret);

            //Listen for the web view reaching the redirect URL after authorization
            mWwwDone.addListener(new IEventListener() {
                // Flag held per listener instance, so each execution's listener acts on at most
                // one matching load.
                private boolean mDone = false;

                @Override
                public void happened(Object source, Object data) {
                    if (mDone)
                        return;
                    // The event data is taken to be the loaded URL in string form.
                    String url = data.toString();

                    // Return flow from oauth
                    Settings s = new Settings(mContext);
                    // Any loaded URL containing the configured redirect URL counts as the return
                    // from authorization. The listener stays registered but ignores every load
                    // after the first match.
                    if (url.contains(s.getSettingFromKey("WITHINGS_REDIRECT_URL").value1)) {
                        mDone = true;
                        // The user id comes from the redirect URL through DecodeBody; storing the
                        // authorized flag as "true" is what lets AccessTokenAction.canExecute
                        // pass.
                        String userId = DecodeBody.getValue(url, "userid");
                        s.newSetting(getPropertyName("RequestTokenSecret_AUTHORIZED"), "true","");
                        s.newSetting(getPropertyName("UserId"), userId, "");
                        fireCompleted(null);
                    }
                    //Don't delete this listener because just because one URL didn't match doesn't mean we will
                    //never get one that will.
                }
            });

            //Load the authorization page in the web view
            mWww.loadUrl(url);
        }
    }

    /**
     * Third step: runnable only with the API key and a stored request token that is both fresh and
     * authorized. Failing that, it returns UserAuthAction, which may in turn return
     * RequestTokenAction.
     */
    private class AccessTokenAction extends DefaultExecutable {
        public AccessTokenAction() { super("APPACCESSTOKEN"); }

        @Override
        public boolean canExecute() {
            Settings s = new Settings(mContext);
            // Both checks run before the combined condition, so both settings are read even when
            // the API key is absent.
            boolean irtv = isRequestTokenValid();
            boolean irta = isRequestTokenAuthorized();
            return s.getSettingFromKey("WITHINGS_API_KEY")!= null &&
                    s.getSettingFromKey(getPropertyName("RequestTokenSecret"))!= null &&  irtv && irta;
        }

        @Override
        public IExecutable createPreliminaryAction() {
            if (canExecute())
                return(null);
            return(new UserAuthAction());
        }

        @Override
        protected void doExecute(IConsequences cons) {
            Log.d("ACTION",getName());
            final Settings s = new Settings(mContext);
            SettingsDBEntry cks = s.getSettingFromKey("WITHINGS_API_KEY");
            SettingsDBEntry rts = s.getSettingFromKey(getPropertyName("RequestTokenSecret"));
            String consumerKey = cks.value1;
            String consumerSecret = cks.value2;
            String requestToken = rts.value1;
            String requestSecret = rts.value2;

            String url = Withings.getInstance().getURLAccessToken(consumerKey, consumerSecret, requestToken, requestSecret);
            Request req = new Request();
            Link link = new Link();
            link.setMethod(Methods.GET);
            link.setHref(url);
            req.setLink(link);


            RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                @Override
                public void onTaskComplete(Response response) {
                    try {
                        String requestToken = DecodeBody.getValue(response.getBody(), "oauth_token");
                        String requestSecret = DecodeBody.getValue(response.getBody(), "oauth_token_secret");
                        // The returned oauth pair is stored under AccessTokenSecret, the key
                        // RetrieveAction requires, and the user id from this response overwrites
                        // the one saved during authorization.
                        s.newSetting(getPropertyName("AccessTokenSecret"), requestToken, requestSecret);
                        String userId = DecodeBody.getValue(response.getBody(), "userid");
                        s.newSetting(getPropertyName("UserId"), userId, "");
                        fireCompleted(response.getBody());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        fireFailed(ex);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Sends one REST task for each requested measure group. Each request flag has a matching
     * result field that stays null until its response arrives, and checkFire reports completion
     * once every requested field is set.
     */
    private class RetrieveAction extends DefaultExecutable {
        private boolean mPastActivityReq = false;
        private boolean mCurrentActivityReq = false;
        private boolean mBodyReq = false;
        private boolean mSleepReq = false;
        private boolean mSleepSummaryReq = false;


        private String mPastActivity = null;
        private String mCurrentActivity = null;
        private String mBody = null;
        private String mSleep = null;
        private String mSleepSummary = null;

        /**
         * Flags are set by substring tests, so one argument can enable several groups; for example
         * "body,sleep" sets mBodyReq and mSleepReq. An argument with none of the substrings
         * enables nothing, and a null argument throws.
         */
        public RetrieveAction(String argument) {
            super("RETRIEVE");

            if (argument.contains("pastactivities"))
                mPastActivityReq = true;
            if (argument.contains("currentactivities"))
                mCurrentActivityReq = true;
            if (argument.contains("body"))
                mBodyReq = true;
            if (argument.contains("sleep"))
                mSleepReq = true;
            if (argument.contains("slipsummary"))
                mSleepSummaryReq = true;
        }

        /**
         * Needs the API key plus the access token and user id written by AccessTokenAction;
         * otherwise AccessTokenAction becomes the preliminary step.
         */
        @Override
        public boolean canExecute() {
            Settings s = new Settings(mContext);
            return s.getSettingFromKey("WITHINGS_API_KEY")!= null &&
                    s.getSettingFromKey(getPropertyName("AccessTokenSecret"))!= null &&
                    s.getSettingFromKey(getPropertyName("UserId")) != null;

        }

        @Override
        public IExecutable createPreliminaryAction() {
            if (canExecute())
                return(null);
            return(new AccessTokenAction());
        }

        @Override
        public void doExecute(IConsequences cons) {
            Log.d("ACTION",getName());

            final Settings s = new Settings(mContext);
            SettingsDBEntry cks = s.getSettingFromKey("WITHINGS_API_KEY");
            String consumerKey = cks.value1;
            String consumerSecret = cks.value2;
            SettingsDBEntry ats = s.getSettingFromKey(getPropertyName("AccessTokenSecret"));
            String accessToken = ats.value1;
            String accessSecret = ats.value2;
            String userId = s.getSettingFromKey(getPropertyName("UserId")).value1;

            // With nothing requested, checkFire's condition holds at once and completion fires
            // with an empty map.
            if (!mPastActivityReq && !mCurrentActivityReq && !mBodyReq && !mSleepReq && !mSleepSummaryReq) {
                checkFire();
                return;
            }
            else {
                if (mPastActivityReq)
                {
                    //Starting from this timestamp, we can get measures in future too
                    SettingsDBEntry sr = s.getSettingFromKey(getPropertyName("ACTIVITY_LAST_MEASURE_TIMESTAMP"));
                    // Without a stored timestamp the query starts at 0; values are in seconds, as
                    // the multiplication by 1000 for the logged Date objects shows.
                    String lastActivityTimestamp = sr != null ? sr.value1 : "0";
                    Long startTime = Long.parseLong(lastActivityTimestamp);
                    Date dStartTime = new Date(startTime * 1000L);
                    // The end is Utils.yesterday(), while the current-activity group below queries
                    // Utils.today(), so the two groups ask for different ranges.
                    Long endTime = Utils.yesterday();
                    Date dEndTime = new Date(endTime * 1000L);

                    Log.d("TEST_TIMESTAMP", "Past query Start: " + dStartTime.toString());
                    Log.d("TEST_TIMESTAMP", "Past query End: " + dEndTime.toString());

                    String url = Withings.getInstance().getURLActivityMeasures(consumerKey, consumerSecret, accessToken, accessSecret, userId, startTime, endTime);
                    Request req = new Request();
                    Link link = new Link();
                    link.setMethod(Methods.GET);
                    link.setHref(url);
                    req.setLink(link);


                    RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                        @Override
                        public void onTaskComplete(Response response) {
                            mPastActivity = response.getBody();
                            checkFire();
                        }
                    });
                    task.execute();
                }

                if (mCurrentActivityReq)
                {
                    // Start and end are both Utils.today(), so the query spans that single value.
                    Long startTime = Utils.today();
                    Log.d("ACTIVITY","Current query " + startTime);
                    Long endTime = Utils.today();
                    String url =
                            Withings.getInstance().getURLActivityMeasures(consumerKey, consumerSecret, accessToken, accessSecret, userId, startTime, endTime);
                    Request req = new Request();
                    Link link = new Link();
                    link.setMethod(Methods.GET);
                    link.setHref(url);
                    req.setLink(link);

                    RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                        @Override
                        public void onTaskComplete(Response response) {
                            mCurrentActivity = response.getBody();
                            checkFire();
                        }
                    });
                    task.execute();
                }

                if (mBodyReq)
                {
                    SettingsDBEntry sr = s.getSettingFromKey(getPropertyName("BODY_LAST_MEASURE_TIMESTAMP"));
                    // Body measures take only a start time, defaulting to 0 when none is stored.
                    Long startTime = (long)0;
                    if(sr != null) {
                        startTime = Long.parseLong(sr.value1);
                    }
                    Log.d("STARTIME","Body "+ startTime);
                    String url =
                            Withings.getInstance().getURLBodyMeasures(consumerKey, consumerSecret, accessToken, accessSecret, userId, startTime);
                    Request req = new Request();
                    Link link = new Link();
                    link.setMethod(Methods.GET);
                    link.setHref(url);
                    req.setLink(link);

                    RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                        @Override
                        public void onTaskComplete(Response response) {
                            mBody = response.getBody();
                            checkFire();
                        }
                    });
                    task.execute();
                }

                if (mSleepReq)
                {
                    SettingsDBEntry sr = s.getSettingFromKey(getPropertyName("SLEEP_LAST_MEASURE_TIMESTAMP"));
                    Long startTime = (long)0;
                    if(sr != null) {
                        startTime = Long.parseLong(sr.value1);
                    }

                    Log.d("STARTIME","Sleep "+ startTime);

                    // End time is now in seconds, matching the stored start timestamps. The
                    // six-day cap then raises an old start, for example endTime 1,000,000 with
                    // startTime 0 becomes startTime 481,600.
                    Long endTime = System.currentTimeMillis()/1000L;

                    // Limit the query window to six days (in seconds)
                    if(endTime - startTime > 518400L)
                        startTime = endTime - 518400L;

                    String url =
                            Withings.getInstance().getURLSleepMeasures(consumerKey, consumerSecret, accessToken, accessSecret, userId, startTime, endTime);
                    Request req = new Request();
                    Link link = new Link();
                    link.setMethod(Methods.GET);
                    link.setHref(url);
                    req.setLink(link);


                    RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                        @Override
                        public void onTaskComplete(Response response) {
                            mSleep = response.getBody();
                            checkFire();
                        }
                    });
                    task.execute();
                }

                if (mSleepSummaryReq)
                {
                    SettingsDBEntry sr = s.getSettingFromKey(getPropertyName("SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP"));
                    Long startTime = (long)0;
                    if(sr != null) {
                        startTime = Long.parseLong(sr.value1);
                    }
                    Log.d("SleepSummary","STARTTIME " + startTime);
                    // The summary window ends at yesterday rather than now, so a stored start
                    // later than that leaves an inverted window, handled below.
                    Long endTime = Utils.yesterday();
                    Log.d("SleepSummary","ENDTIME " + endTime);

                    // Limit the query window to six days (in seconds)
                    if(endTime - startTime > 518400L)
                        startTime = endTime - 518400L;


                    String url =
                            Withings.getInstance().getURLSleepSummary(consumerKey, consumerSecret, accessToken, accessSecret, userId, startTime, endTime);
                    Request req = new Request();
                    Link link = new Link();
                    link.setMethod(Methods.GET);
                    link.setHref(url);
                    req.setLink(link);

                    // With an inverted window no request is sent, and the result becomes an empty
                    // string, which is non-null and so counts as arrived in checkFire.
                    if (endTime >= startTime) {
                        RESTTasks.RESTTask task = Objects.requireNonNull(RESTTasks.getInstance()).new RESTTask(req, Objects.requireNonNull(RESTTasks.getInstance()).new RestTaskCallback() {
                            @Override
                            public void onTaskComplete(Response response) {
                                mSleepSummary = response.getBody();
                                checkFire();
                            }
                        });
                        task.execute();
                    }else {
                        mSleepSummary = "";
                        checkFire();
                    }
                }

            }
        }
        /**
         * Called after each response and directly for the empty cases. Each clause passes when its
         * group was not requested or its result is non-null, so completion fires once the last
         * requested result is in.
         */
        private void checkFire() {
            if ((!mPastActivityReq || mPastActivity != null) && (!mCurrentActivityReq || mCurrentActivity != null) &&
                    (!mBodyReq || mBody != null) &&
                    (!mSleepReq || mSleep != null) &&
                    (!mSleepSummaryReq || mSleepSummary != null))
            {
                // The map holds only requested groups, under fixed keys, with the raw response
                // bodies as values.
                Map<String, String> measures = new HashMap<>();

                if (mPastActivityReq)
                    measures.put("pastActivity", mPastActivity);
				if (mCurrentActivityReq)
				    measures.put("currentActivity", mCurrentActivity);
				if (mBodyReq)
                    measures.put("body", mBody);
                if (mSleepReq)
                    measures.put("sleep", mSleep);
                if (mSleepSummaryReq)
                    measures.put("sleepSummary", mSleepSummary);

                fireCompleted(measures);
            }
        }
    }
}
