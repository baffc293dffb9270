/*
 * Subclasses implement three hooks for modifying a reminder: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class ModifyReminderCallback {

    public abstract void onModifyReminderSuccess();

    public abstract void onModifyReminderError(Exception e);

    public abstract void onModifyReminderHTTPError(HTTPException httpe);
}
