/*
 * Subclasses implement three hooks: success receiving the account as a SecretMap.Secret, a general
 * Exception, or an HTTPException error.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.SecretMap;

public abstract class GetAccountCallback {
    public abstract void onGetAccountSuccess(SecretMap.Secret account);
    public abstract void onGetAccountError(Exception e);
    public abstract void onGetAccountHTTPError(HTTPException e);
}
