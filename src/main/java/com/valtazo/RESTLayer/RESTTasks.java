/*
 * Sends the HTTP request described by a Request and packs the outcome into a Response.
 * sendRequestToServer does the blocking work: it opens a connection to the link's href with the
 * link's method, adds headers and an optional body, then fills the Response with headers and body
 * on status 200, or with an HTTPException otherwise. RESTTask runs that call on an AsyncTask
 * background thread and passes the Response to a RestTaskCallback in onPostExecute. Both nested
 * classes are inner classes, so they are created through a RESTTasks instance, such as the one
 * from getInstance.
 */
package com.valtazo.RESTLayer;

import android.os.AsyncTask;
import android.util.Log;

import com.valtazo.RESTLayer.exceptions.HTTPException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * I task fanno richieste asincrone al RESTServer e poi applicano alla risposta, se presente, le callback indicate
 * in maniera inline se na parte del codice App.
 */
public class RESTTasks {

	/**
	 * Implemented inline by callers; receives the finished Response on the thread that runs
	 * onPostExecute.
	 */
	public abstract class RestTaskCallback 
	{
		public abstract void onTaskComplete(Response response);
	}

	/**
	 * Holds the request and callback from its constructor; the parameters given to execute are not
	 * read.
	 */
	public class RESTTask extends AsyncTask<Request, String, Response>
	{
		private Request	mRequest;
		private RestTaskCallback mCallback;
		
		public RESTTask(Request request, RestTaskCallback callback)
		{
			if(request.body != null)
				Log.d("TEST", "RESTTasks: " + request.body.toString());
			
			this.mRequest = request;
			this.mCallback = callback;
		}
		
		@Override
        protected Response doInBackground(Request... request) 
        {
             // Uses the stored mRequest, not the varargs argument, so execute() can be called with
             // no arguments.
             Response response = sendRequestToServer(mRequest);
     
             return response;
        }
        @Override
        protected void onPostExecute(Response response) 
        {
               // The callback always gets a Response, whether it holds a body or an HTTPException,
               // so callers must check for the exception themselves.
               mCallback.onTaskComplete(response);
     
               super.onPostExecute(response);
        }
	}
	
    private static RESTTasks instance;

    protected RESTTasks() {}

    /**
     * Creates the shared instance lazily on the first call and returns that same object after
     * that.
     */
    public static RESTTasks getInstance() {
        if (instance == null)
            instance = new RESTTasks();

        return instance;
    }

	public Response sendRequestToServer(Request request) {
		HttpURLConnection urlConnection = null;
		String body = "";
		Response completeResponse = new Response();
	    
		try {
			URL urlToRequest = new URL(request.link.getHref());
			urlConnection = (HttpURLConnection) urlToRequest.openConnection();

			// The Accept header is always set to JSON; headers from the request are added after
			// it.
			urlConnection.setRequestMethod(request.link.getMethod().value());
			urlConnection.setRequestProperty("Accept", "application/json");

			if(request.headers != null) {
				Set<Entry<String, List<String>>> entrySet = request.headers.entrySet();
				for (Entry<String, List<String>> entry : entrySet) {
					StringBuilder sbHeaderValue = new StringBuilder();
					
					List<String> headerValues = entry.getValue();
					Iterator<String> it = headerValues.iterator();
					// Multiple values for one header are joined into a single value, e.g. ["a",
					// "b"] becomes "a, b"; an empty list still adds the header with an empty
					// value.
					if (it.hasNext()) {
						sbHeaderValue.append(it.next());

						while (it.hasNext()) {
							sbHeaderValue.append(", ").append(it.next());
						}
					}
					
					urlConnection.addRequestProperty(entry.getKey(), sbHeaderValue.toString());
				}
			}

			// Both the connect and read timeouts are 30 seconds; running past either throws, which
			// the catch below turns into status -1.
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
            
            // Output is enabled only when there is a body, and the body is written before
            // getResponseCode, which sends the request.
            if (request.body != null) {
				urlConnection.setDoOutput(true);
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                osw.write(request.body);
                osw.flush();
                osw.close();
            }

            int statusCode = urlConnection.getResponseCode();
            
            // Only 200 counts as success; any other code, including other 2xx codes, is stored as
            // an HTTPException with the server's error text.
            if (statusCode != HttpURLConnection.HTTP_OK) {
            	// risposta di errore: leggo il messaggio dallo stream di errore
    			String errorMessage = "";
    			// getErrorStream can be null, for example when the server sent no error body, so
    			// the message then stays empty.
    			InputStream errorStream = urlConnection.getErrorStream();
    			BufferedReader in = errorStream != null ? new BufferedReader(new InputStreamReader(errorStream)) : null;
    			if(in != null) {
	    			String inputLine;
	    			// Lines are joined with no separator, so line breaks in the body are lost.
	    			while ((inputLine = in.readLine()) != null) {
	    				errorMessage += inputLine;
	    			}
	        		in.close();
    			}
    			
            	HTTPException httpEX = new HTTPException(statusCode, errorMessage);
            	completeResponse.setException(httpEX);
            }
            
            else {
	            // l'operazione è andata a successo prendo Headers vari ed eventuale Body
				Map<String, List<String>> headers = urlConnection.getHeaderFields();
		
				// Read the response.
    			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
    			
    			if(in != null) {
	    			String inputLine;
	    		
					while ((inputLine = in.readLine()) != null) {
						body += inputLine;
					}
					
	        		in.close();
    			}
	
	            completeResponse.setHeaders(headers);
	            completeResponse.setBody(body);
			}
		}

		catch (Exception e) {
			// Any exception on the way, such as a malformed URL, an I/O error or a timeout, is
			// reported with status -1 and the exception message.
			HTTPException httpEX = new HTTPException(-1, e.getMessage());
        	completeResponse.setException(httpEX);
        	
        	Log.e("Errore", "connessione fallita");
		}
		
		finally {
			// Disconnect runs on both success and failure paths once a connection has been opened.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		
		return completeResponse;
	}
}
