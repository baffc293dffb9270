/*
 * Subclasses implement three hooks for deleting a workout: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class DeleteWorkoutCallback {

    public abstract void onDeleteWorkoutSuccess();

    public abstract void onDeleteWorkoutError(Exception e);

    public abstract void onDeleteWorkoutHTTPError(HTTPException httpe);

}
