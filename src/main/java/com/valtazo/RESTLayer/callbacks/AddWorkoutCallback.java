/*
 * Subclasses implement three hooks for adding a workout: no-argument success, any Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddWorkoutCallback {
    public abstract void onAddWorkoutSuccess();

    public abstract void onAddWorkoutError(Exception e);

    public abstract void onAddWorkoutHTTPError(HTTPException httpe);
}
