/*
 * Subclasses implement three hooks for adding a reminder: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddReminderCallback {

    public abstract void onAddReminderSuccess();

    public abstract void onAddReminderError(Exception e);

    public abstract void onAddReminderHTTPError(HTTPException httpe);
}
