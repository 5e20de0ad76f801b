/*
 * Exposes setting management as a stateless EJB. Every method passes its arguments unchanged to
 * one Spring-injected SystemSettingsImpl and returns or throws whatever that object does. Reads,
 * writes, removals and category lookups therefore all work on the same delegate, and this bean
 * adds no logic or state of its own.
 */
package com.valritix.gisgmp.configuration;

import java.util.Collection;
import java.util.Map;

import javax.ejb.DuplicateKeyException;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ejb.interceptor.SpringBeanAutowiringInterceptor;

/**
 * Stateless-бин для управления настройками
 * <p>
 * Функциональность:
 * <ul>
 *     <li>Сохранение свойства</li>
 *     <li>Удаление свойства</li>
 *     <li>Сохранение свойств мапой</li>
 *     <li>Удаление свойств коллекцией</li>
 *     <li>Добавление свойства в файл</li>
 *     <li>Добавление свойств в файл</li>
 *     <li>Добавление свойства в бд</li>
 *     <li>Добавление свойств в бд</li>
 *     <li>Чтение всех свойств в одну мапу</li>
 *     <li>Чтение всех свойств из файла</li>
 *     <li>Чтение всех свойств из бд</li>
 *     <li>Получение категорий свойств</li>
 * </ul>
 */
@Stateless(mappedName = "ejb/SettingManager", name = "SettingManagerEJB")
@Interceptors( SpringBeanAutowiringInterceptor.class)
public class SettingManagerBean implements SettingManagement {

    /**
     * Filled by the Spring autowiring interceptor rather than by the EJB container; every business
     * method below dereferences it.
     */
    @Autowired
    private SystemSettingsImpl systemSettings;

    /**
     * No-argument constructor for the container to instantiate the bean; it leaves the delegate
     * unset until the interceptor injects it.
     */
    public SettingManagerBean() {
    }

    @Override
    public void setProperty(String key, Property value) {
        systemSettings.setProperty(key, value);
    }

    @Override
    public void setProperties(Map<String, Property> prop) {
        systemSettings.setProperties(prop);
    }

    @Override
    public void removeProperty(String key) {
        systemSettings.removeProperty(key);
    }

    @Override
    public void removeProperties(Collection<String> keyCollection) {
        systemSettings.removeProperties(keyCollection);
    }

    /**
     * DuplicateKeyException is raised by the delegate and propagates unchanged, as in the other
     * add methods.
     */
    @Override
    public void addPropertyToFile(String key, Property value)
            throws DuplicateKeyException {
        systemSettings.addPropertyToFile(key, value);
    }

    @Override
    public void addPropertiesToFile(Map<String, Property> props)
            throws DuplicateKeyException {
        systemSettings.addPropertiesToFile(props);
    }

    @Override
    public void addPropertyToDb(String key, Property value)
            throws DuplicateKeyException {
        systemSettings.addPropertyToDb(key, value);
    }

    @Override
    public void addPropertiesToDb(Map<String, Property> props)
            throws DuplicateKeyException {
        systemSettings.addPropertiesToDb(props);
    }

    @Override
    public Map<String, Property> getAll() {
        return systemSettings.getAll();
    }

    /**
     * Calls the delegate's plural getSettingsFromFile and returns its map directly, without
     * copying it here.
     */
    @Override
    public Map<String, Property> getSettingFromFile() {
        return systemSettings.getSettingsFromFile();
    }

    @Override
    public Map<String, Property> getSettingFromDatabase() {
        return systemSettings.getSettingsFromDatabase();
    }

    @Override
    public Map<String, String> getSettingsCategories() {
        return systemSettings.getSettingsCategories();
    }
}
