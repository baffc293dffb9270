/*
 * Subclasses implement three hooks for adding a symptom: no-argument success, any Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddSymptomCallback {

    public abstract void onAddSymptomSuccess();

    public abstract void onAddSymptomError(Exception e);

    public abstract void onAddSymptomHTTPError(HTTPException httpe);
}
