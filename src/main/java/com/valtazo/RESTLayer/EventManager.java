/*
 * Empty public class in the RESTLayer package, with no fields or methods.
 */
package com.valtazo.RESTLayer;

public class EventManager {
}
