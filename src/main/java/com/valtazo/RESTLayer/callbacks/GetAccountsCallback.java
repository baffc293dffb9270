/*
 * Subclasses implement three hooks: success receiving an AccountsData object, a general Exception,
 * or an HTTPException for HTTP-level failures.
 */
package com.valtazo.RESTLayer.callbacks;

import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AccountsData;

public abstract class GetAccountsCallback {
    public abstract void onGetAccountsSuccess(AccountsData accountsData);
    public abstract void onGetAccountsError(Exception e);
    public abstract void onGetAccountsHTTPError(HTTPException e);
}
