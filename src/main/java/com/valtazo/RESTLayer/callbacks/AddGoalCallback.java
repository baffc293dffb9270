/*
 * Subclasses implement three hooks for adding a goal: no-argument success, any Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddGoalCallback {
    public abstract void onAddGoalSuccess();

    public abstract void onAddGoalError(Exception e);

    public abstract void onAddGoalHTTPError(HTTPException httpe);
}
