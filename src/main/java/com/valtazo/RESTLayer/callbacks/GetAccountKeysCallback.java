/*
 * Subclasses implement three hooks: success receiving a Set of String keys, a general Exception,
 * or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;

import java.util.Set;

public abstract class GetAccountKeysCallback {
    public abstract void onGetAccountKeysSuccess(Set<String> keys);

    public abstract void onGetAccountKeysError(Exception e);

    public abstract void onGetAccountKeysHTTPError(HTTPException e);
}
