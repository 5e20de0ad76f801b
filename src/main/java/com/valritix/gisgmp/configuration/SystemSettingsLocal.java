/*
 * Local EJB view with the same string-valued reading calls as the remote one, for callers in the
 * same application.
 */
package com.valritix.gisgmp.configuration;

import java.util.Collection;
import java.util.Map;

import javax.ejb.Local;

/**
 * Reading of the settings (local view of SystemSettingsBean).
 */
@Local
public interface SystemSettingsLocal {

    String getProperty(String key);

    Map<String, String> getSettings(Collection<String> keys);

    Map<String, String> getAll();

    Map<String, String> getSettingFromFile();

    Map<String, String> getSettingFromDatabase();
}
