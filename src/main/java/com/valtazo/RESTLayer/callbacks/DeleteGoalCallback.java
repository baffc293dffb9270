/*
 * Subclasses implement three hooks for deleting a goal: no-argument success, any Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class DeleteGoalCallback {
    public abstract void onDeleteGoalSuccess();

    public abstract void onDeleteGoalError(Exception e);

    public abstract void onDeleteGoalHTTPError(HTTPException httpe);
}
