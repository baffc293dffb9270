/*
 * Subclasses implement three hooks for modifying a symptom: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class ModifySymptomCallback {

    public abstract void onModifySymptomSuccess();

    public abstract void onModifySymptomError(Exception e);

    public abstract void onModifySymptomHTTPError(HTTPException httpe);
}
