/*
 * Subclasses implement three hooks: success receiving a Reminders object, a general Exception, or
 * an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Reminders;

public abstract class GetRemindersCallback {

    public abstract void onGetRemindersSuccess(Reminders reminders);

    public abstract void onGetRemindersError(Exception e);

    public abstract void onGetRemindersHTTPError(HTTPException httpe);
}
