/*
 * Subclasses implement three hooks: success receiving a Symptoms object, a general Exception, or
 * an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Symptoms;

public abstract class GetSymptomsCallback {

    public abstract void onGetSymptomsSuccess(Symptoms symptoms);

    public abstract void onGetSymptomsError(Exception e);

    public abstract void onGetSymptomsHTTPError(HTTPException httpe);


}
