/*
 * Subclasses implement three login hooks: success receiving a User, a general Exception, or an
 * HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.User;

public abstract class LoginCallback {
    public abstract void onLoginSuccess(User user);

    public abstract void onLoginError(Exception e);

    public abstract void onLoginHTTPError(HTTPException httpe);
}
