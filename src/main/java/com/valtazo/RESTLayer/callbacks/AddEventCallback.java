/*
 * Two-hook handler: no-argument success, or failure with any Exception; it has no separate HTTP
 * hook.
 */
package com.valtazo.RESTLayer.callbacks;

public abstract class AddEventCallback {
    public abstract void onAddSuccess();
    public abstract void onAddFailed(Exception e);
}
