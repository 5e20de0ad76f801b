package com.valritix.gisgmp.configuration;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ejb.interceptor.SpringBeanAutowiringInterceptor;

/**
 * Stateless-бин для чтения настроек.
 * <p>
 * Функциональность:
 * <ul>
 *     <li>Получение свойства</li>
 *     <li>Получение мапы свойств</li>
 *     <li>Получение всех свойств в мапу</li>
 *     <li>Получение мапы свойств из файла</li>
 *     <li>Получение мапы свойств из бд</li>
 * </ul>
 */
@Stateless(mappedName = "ejb/SystemSettings", name = "SystemSettingsBean")
@Interceptors( SpringBeanAutowiringInterceptor.class)
public class SystemSettingsBean implements SystemSettings, SystemSettingsLocal {

    private static final Logger log = LoggerFactory.getLogger(SystemSettingsBean.class);

    @Autowired
    private SystemSettingsImpl systemSettings;

    /**
     * Получение значения свойства
     *
     * @return Значение
     */
    @Override
    public String getProperty(String key) {
        // The checked UnsupportedEncodingException is logged and wrapped in an unchecked
        // RuntimeException, so this method declares no throws and the original stays as the cause.
        try {
            return systemSettings.getProperty(key);
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Получение мапы свойств
     *
     * @return Мапа свойств
     */
    @Override
    public Map<String, String> getSettings(Collection<String> keys) {
        // Passed straight through, because the delegate already returns plain String values.
        return systemSettings.getSettings(keys);
    }

    /**
     * Получение всех свойств в мапу
     *
     * @return Мапа всех свойств
     */
    @Override
    public Map<String, String> getAll() {
        // Reduces each Property to its value field, and other Property fields are dropped. Every
        // entry must be non-null, or reading value throws NullPointerException.
        Map<String, Property> settings = systemSettings.getAll();
        Map<String, String> out = new HashMap<>(settings.size());

        for (String key : settings.keySet()) {
            out.put(key, settings.get(key).value);
        }
        return out;
    }

    /**
     * Получение всех свойств из файла
     *
     * @return Мапа всех свойств
     */
    @Override
    public Map<String, String> getSettingFromFile() {
        // Same Property-to-value flattening as getAll, limited to file settings.
        Map<String, Property> settings = systemSettings.getSettingsFromFile();
        Map<String, String> out = new HashMap<>(settings.size());

        for (String key : settings.keySet()) {
            out.put(key, settings.get(key).value);
        }
        return out;
    }

    /**
     * Получение всех свойств из бд
     *
     * @return Мапа всех свойств
     */
    @Override
    public Map<String, String> getSettingFromDatabase() {
        // Same Property-to-value flattening as getAll, limited to database settings.
        Map<String, Property> settings = systemSettings.getSettingsFromDatabase();
        Map<String, String> out = new HashMap<>(settings.size());

        for (String key : settings.keySet()) {
            out.put(key, settings.get(key).value);
        }
        return out;
    }
}
