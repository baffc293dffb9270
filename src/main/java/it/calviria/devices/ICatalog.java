/*
 * Looks up a component object by name; callers cast the result.
 */
package it.calviria.devices;

public interface ICatalog {

	Object require(String componentName);
}
