/*
 * Subclasses implement three registration hooks: success receiving the response as a User, a
 * general Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.User;

public abstract class RegisterCallback {
    public abstract void onRegisterSuccess(User response);
    public abstract void onRegisterError(Exception e);
    public abstract void onRegisterHTTPError(HTTPException e);
}
