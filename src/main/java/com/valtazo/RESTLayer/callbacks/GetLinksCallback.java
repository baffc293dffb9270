/*
 * Subclasses implement three hooks: success receiving the links as Hypermedia, a general
 * Exception, or an HTTPException.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Hypermedia;

public abstract class GetLinksCallback {
    public abstract void onGetLinksSuccess(Hypermedia links);
    public abstract void onGetLinksError(Exception e);
    public abstract void onGetLinksHTTPError(HTTPException e);
}
