/*
 * Subclasses implement three hooks for an add-educational result: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddEducationalCallback {

    public abstract void onAddEducationalSuccess();

    public abstract void onAddEducationalError(Exception e);

    public abstract void onAddEducationalHTTPError(HTTPException httpe);
}
