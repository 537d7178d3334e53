/*
 * A shared view of objects that have an int id and a name.
 */
package com.valrato.types;

public interface BaseObject {
	int getID();

	String getName();
}
