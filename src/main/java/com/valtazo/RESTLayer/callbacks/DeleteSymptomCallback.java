/*
 * Subclasses implement three hooks for deleting a symptom: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class DeleteSymptomCallback {

    public abstract void onDeleteSymptomSuccess();

    public abstract void onDeleteSymptomError(Exception e);

    public abstract void onDeleteSymptomHTTPError(HTTPException httpe);
}
