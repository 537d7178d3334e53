/*
 * A list of BaseObject with linear lookups that return the first element matching by getID or by
 * getName, or null when none match.
 */
package com.valrato.types;

import java.util.ArrayList;

public class BaseObjectList extends ArrayList<BaseObject> {
    public BaseObject find(int id) {
        for(BaseObject bo : this) {
            if(bo.getID() == id) {
                return bo;
            }
        }
        return null;
    }
    public BaseObject find(String name) {
        for(BaseObject bo : this) {
            if(bo.getName().equals(name)) {
                return bo;
            }
        }
        return null;
    }
}
