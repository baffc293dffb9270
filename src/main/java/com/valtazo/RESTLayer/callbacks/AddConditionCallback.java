/*
 * Subclasses implement three hooks for an add-condition result: no-argument success, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddConditionCallback {

    public abstract void onAddConditionSuccess();

    public abstract void onAddConditionError(Exception e);

    public abstract void onAddConditionHTTPError(HTTPException httpe);
}
