/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.bradalor.inspiration.model.event;

public class BusProvider {
}
