/*
 * Local EJB contract for changing settings held as Property records: set or remove them by key,
 * singly or in bulk, add them to the settings file or the database, and read them back as maps
 * keyed by setting key, plus the category map.
 */
package com.valritix.gisgmp.configuration;

import java.util.Collection;
import java.util.Map;

import javax.ejb.DuplicateKeyException;
import javax.ejb.Local;

/**
 * Management of the settings (business interface of SettingManagerBean).
 */
@Local
public interface SettingManagement {

    void setProperty(String key, Property value);

    void setProperties(Map<String, Property> prop);

    void removeProperty(String key);

    void removeProperties(Collection<String> keyCollection);

    /**
     * The add methods declare DuplicateKeyException, so an implementation may refuse a key that is
     * already present instead of replacing it.
     */
    void addPropertyToFile(String key, Property value) throws DuplicateKeyException;

    void addPropertiesToFile(Map<String, Property> props) throws DuplicateKeyException;

    void addPropertyToDb(String key, Property value) throws DuplicateKeyException;

    void addPropertiesToDb(Map<String, Property> props) throws DuplicateKeyException;

    Map<String, Property> getAll();

    Map<String, Property> getSettingFromFile();

    Map<String, Property> getSettingFromDatabase();

    Map<String, String> getSettingsCategories();
}
