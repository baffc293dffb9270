/*
 * Subclasses implement three hooks: success receiving a single ClinicalCondition, a general
 * Exception, or an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.ClinicalCondition;

public abstract class GetConditionCallback {

    public abstract void onGetConditionSuccess(ClinicalCondition clinicalCondition);

    public abstract void onGetConditionError(Exception e);

    public abstract void onGetConditionHTTPError(HTTPException httpe);
}
