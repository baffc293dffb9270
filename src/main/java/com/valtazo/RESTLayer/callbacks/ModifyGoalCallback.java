/*
 * Subclasses implement three hooks for modifying a goal: no-argument success, any Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class ModifyGoalCallback {
    public abstract void onModifyGoalSuccess();

    public abstract void onModifyGoalError(Exception e);

    public abstract void onModifyGoalHTTPError(HTTPException httpe);
}
