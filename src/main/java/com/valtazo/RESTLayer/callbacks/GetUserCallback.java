/*
 * Subclasses implement three hooks: success receiving a User, a general Exception, or an
 * HTTPException failure.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.User;

public abstract class GetUserCallback {
    public abstract void onGetUserSuccess(User user);

    public abstract void onGetUserError(Exception e);

    public abstract void onGetUserHTTPError(HTTPException httpe);
}
