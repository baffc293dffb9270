/*
 * Subclasses implement three hooks for an add-account result: no-argument success, any Exception,
 * or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class AddAccountCallback {
    public abstract void onAddAccountSuccess();
    public abstract void onAddAccountError(Exception e);
    public abstract void onAddAccountHTTPError(HTTPException e);
}
