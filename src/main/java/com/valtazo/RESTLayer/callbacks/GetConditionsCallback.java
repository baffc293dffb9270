/*
 * Subclasses implement three hooks: success receiving a Conditions object, a general Exception, or
 * an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Conditions;

public abstract class GetConditionsCallback {

    public abstract void onGetConditionsSuccess(Conditions conditions);

    public abstract void onGetConditionsError(Exception e);

    public abstract void onGetConditionsHTTPError(HTTPException httpe);
}
