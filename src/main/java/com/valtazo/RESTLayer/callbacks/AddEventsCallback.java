/*
 * Subclasses implement three hooks for adding events: no-argument success, any Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddEventsCallback {
    public abstract void onAddEventsSuccess();
    public abstract void onAddEventsError(Exception e);
    public abstract void onAddEventsHTTPError(HTTPException e);
}
