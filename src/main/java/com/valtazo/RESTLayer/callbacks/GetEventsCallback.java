/*
 * Subclasses implement three hooks: success receiving an Events object, a general Exception, or an
 * HTTPException failure.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Events;

public abstract class GetEventsCallback {
    public abstract void onGetEventsSuccess(Events events);

    public abstract void onGetEventsError(Exception e);

    public abstract void onGetEventsHTTPError(HTTPException e);
}
