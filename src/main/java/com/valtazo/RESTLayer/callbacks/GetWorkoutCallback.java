/*
 * Subclasses implement three hooks: success receiving a single Workout, a general Exception, or an
 * HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Workout;

public abstract class GetWorkoutCallback {

    public abstract void onGetWorkoutSuccess(Workout workout);

    public abstract void onGetWorkoutError(Exception e);

    public abstract void onGetWorkoutHTTPError(HTTPException httpe);
}
