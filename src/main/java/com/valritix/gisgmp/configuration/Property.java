package com.valritix.gisgmp.configuration;

import java.io.Serializable;

/**
 * One setting: the row of the settings table or the entry of the settings file.
 */
public class Property implements Serializable {

    public String id;

    public String name;

    public String value;

    /** The category id as text; it must parse as a number when written. */
    public String categoryId;

    public int type_code;

    public boolean read_only;
}
