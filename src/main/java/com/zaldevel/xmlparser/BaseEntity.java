package com.zaldevel.xmlparser;

import java.lang.reflect.Field;

/**
 * An XML reply's model: getNodes names its public String fields, which XmlUtils fills.
 */
public abstract class BaseEntity {

    public abstract String[] getNodes();

    public abstract String getXML();

    /** Sets the public field of that name; an unknown name is ignored. */
    public void setParamater(String name, String value) {
        try {
            Field field = getClass().getField(name);
            field.set(this, value);
        } catch (Exception ex) {
            // not a field of this model
        }
    }
}
