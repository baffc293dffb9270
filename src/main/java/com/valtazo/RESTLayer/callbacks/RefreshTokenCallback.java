/*
 * Subclasses implement three hooks: success receiving the token as a String, a general Exception,
 * or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

public abstract class RefreshTokenCallback {

    public abstract void onRefreshTokenSuccess(String token);

    public abstract void onRefreshTokenError(Exception e);

    public abstract void onRefreshTokenHTTPError(HTTPException httpe);
}
