/*
 * Subclasses implement three user-update hooks: success receiving the response as a User, a
 * general Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.User;

public abstract class UpdateUserCallback {
    public abstract void onUpdateUserSuccess(User response);
    public abstract void onUpdateUserError(Exception e);
    public abstract void onUpdateUserHTTPError(HTTPException e);
}
