/*
 * Subclasses implement three hooks: success receiving a single Symptom, a general Exception, or an
 * HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Symptom;

public abstract class GetSymptomCallback {

    public abstract void onGetSymptomSuccess(Symptom symptom);

    public abstract void onGetSymptomError(Exception e);

    public abstract void onGetSymptomHTTPError(HTTPException httpe);


}
