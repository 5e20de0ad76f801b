/*
 * Remote EJB view that reads settings as plain strings: by one key, by a collection of keys, or as
 * whole maps.
 */
package com.valritix.gisgmp.configuration;

import java.util.Collection;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Reading of the settings (remote view of SystemSettingsBean).
 */
@Remote
public interface SystemSettings {

    String getProperty(String key);

    Map<String, String> getSettings(Collection<String> keys);

    Map<String, String> getAll();

    Map<String, String> getSettingFromFile();

    Map<String, String> getSettingFromDatabase();
}
