/*
 * Subclasses implement three hooks: success receiving a Goals object, a general Exception, or an
 * HTTPException failure.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Goals;

public abstract class GetGoalsCallback {
    public abstract void onGetGoalsSuccess(Goals goals);

    public abstract void onGetGoalsError(Exception e);

    public abstract void onGetGoalsHTTPError(HTTPException httpe);
}
