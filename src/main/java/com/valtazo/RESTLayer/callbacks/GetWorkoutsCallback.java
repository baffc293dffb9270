/*
 * Subclasses implement three hooks: success receiving a Workouts object, a general Exception, or
 * an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Workouts;

public abstract class GetWorkoutsCallback {

    public abstract void onGetWorkoutsSuccess(Workouts workouts);

    public abstract void onGetWorkoutsError(Exception e);

    public abstract void onGetWorkoutsHTTPError(HTTPException httpe);
}
