/*
 * Subclasses implement three hooks for deleting a reminder: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class DeleteReminderCallback {

    public abstract void onDeleteReminderSuccess();

    public abstract void onDeleteReminderError(Exception e);

    public abstract void onDeleteReminderHTTPError(HTTPException httpe);
}
