/*
 * Subclasses implement three hooks for modifying a workout: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class ModifyWorkoutCallback {

    public abstract void onModifyWorkoutSuccess();

    public abstract void onModifyWorkoutError(Exception e);

    public abstract void onModifyWorkoutHTTPError(HTTPException httpe);
}
