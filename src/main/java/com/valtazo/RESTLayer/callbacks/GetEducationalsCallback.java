/*
 * Subclasses implement three hooks: success receiving an Educationals object, a general Exception,
 * or an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Educationals;

public abstract class GetEducationalsCallback {

    public abstract void onGetEducationalsSuccess(Educationals educationals);

    public abstract void onGetEducationalsError(Exception e);

    public abstract void onGetEducationalsHTTPError(HTTPException httpe);

}
