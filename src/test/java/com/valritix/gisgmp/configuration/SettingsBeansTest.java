/*
 * Tests the settings beans end to end inside an embedded EJB container. The class boots the
 * container once, looks up a reading bean and a managing bean by their global JNDI names, and
 * takes the JdbcTemplate from the Spring context so tests can query the system_setting table
 * directly. Each change goes through the managing bean and is then checked through the reading
 * bean, the table, or the text of ebpp.properties in the working directory. All tests share one
 * container and one data set, and several of them change it.
 */
package com.valritix.gisgmp.configuration;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.DuplicateKeyException;
import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * The settings jobs through the two beans served by the embedded EJB container; the
 * working directory (target/) gets a fresh copy of the sample ebpp.properties first.
 */
public class SettingsBeansTest {

    /**
     * Static because JUnit creates a new instance for each test; boot sets these fields once and
     * close releases them.
     */
    private static EJBContainer container;
    private static BeanFactoryReference spring;
    private static SystemSettingsLocal settings;
    private static SettingManagement manager;
    private static JdbcTemplate jdbc;

    @BeforeClass
    public static void boot() throws Exception {
        // Runs before the container is created; REPLACE_EXISTING discards edits that an earlier
        // run wrote to the working copy.
        Files.copy(SettingsBeansTest.class.getResourceAsStream("/ebpp.properties"), Paths.get("ebpp.properties"),
                StandardCopyOption.REPLACE_EXISTING);
        container = EJBContainer.createEJBContainer();
        Context ctx = container.getContext();
        settings = (SystemSettingsLocal) ctx.lookup("java:global/settings/SystemSettingsBean!" + SystemSettingsLocal.class.getName());
        manager = (SettingManagement) ctx.lookup("java:global/settings/SettingManagerEJB");
        settings.getAll(); // the Spring context is built with the first bean
        // The reference is held until close, and the JdbcTemplate is taken from the factory it
        // returns.
        spring = ContextSingletonBeanFactoryLocator.getInstance().useBeanFactory(null);
        jdbc = ((BeanFactory) spring.getFactory()).getBean(JdbcTemplate.class);
    }

    @AfterClass
    public static void close() {
        // Releases in the reverse order of acquisition: the Spring reference first, then the
        // container.
        spring.release();
        container.close();
    }

    /**
     * Builds a Property whose name repeats its id and whose type_code is 1; categoryId "2" is the
     * category that read() expects to map to "Payments".
     */
    private static Property prop(String id, String value, String categoryId) {
        Property p = new Property();
        p.id = id;
        p.name = id;
        p.value = value;
        p.categoryId = categoryId;
        p.type_code = 1;
        return p;
    }

    /**
     * Bypasses the beans to see what was actually written; JdbcTemplate's queryForObject throws
     * when no row matches.
     */
    private static String tableValue(String id) {
        return jdbc.queryForObject("select value from system_setting where id = ?", String.class, id);
    }

    /**
     * Returns the whole file as UTF-8 text, so tests can search for fragments such as
     * "<value>7</value>".
     */
    private static String file() throws Exception {
        return new String(Files.readAllBytes(Paths.get("ebpp.properties")), "UTF-8");
    }

    @Test
    public void loadedFromTableAndFile() {
        // exchange.timeout is read from the table but is absent from the file map.
        assertEquals("30000", settings.getSettingFromDatabase().get("exchange.timeout"));
        assertEquals("inbox", settings.getSettingFromFile().get("file.inbox"));
        assertFalse(settings.getSettingFromFile().containsKey("exchange.timeout"));
    }

    @Test
    public void read() {
        assertEquals("http://localhost:8080/exchange", settings.getProperty("exchange.url"));
        // A missing key returns an empty string rather than null; getSettings omits unknown keys,
        // so three requested keys give a map of 2.
        assertEquals("", settings.getProperty("no.such.key"));
        Map<String, String> some = settings.getSettings(Arrays.asList("exchange.url", "file.inbox", "no.such.key"));
        assertEquals(2, some.size());
        assertEquals("inbox", some.get("file.inbox"));
        assertTrue(settings.getAll().keySet().containsAll(Arrays.asList("exchange.timeout", "file.inbox")));
        assertEquals("Payments", manager.getSettingsCategories().get("2"));
    }

    @Test
    public void changeRewritesTableAndFile() throws Exception {
        manager.setProperty("payments.batch", prop("payments.batch", "200", "2"));
        assertEquals("200", settings.getProperty("payments.batch"));
        assertEquals("200", tableValue("payments.batch"));
        // payments.batch is then checked in the table and file.retries in the file text, so a
        // single setProperties call reaches both stores.
        Map<String, Property> two = new HashMap<String, Property>();
        two.put("payments.batch", prop("payments.batch", "300", "2"));
        two.put("file.retries", prop("file.retries", "7", "2"));
        manager.setProperties(two);
        assertEquals("300", tableValue("payments.batch"));
        assertTrue(file().contains("<value>7</value>"));
        manager.setProperty("file.retries", prop("file.retries", "9", "2"));
        assertTrue(file().contains("<value>9</value>"));
    }

    @Test
    public void addToDbAndFile() throws Exception {
        manager.addPropertyToDb("db.added", prop("db.added", "d", "2"));
        assertEquals("d", tableValue("db.added"));
        manager.addPropertyToFile("file.added", prop("file.added", "f", "1"));
        assertEquals("f", settings.getSettingFromFile().get("file.added"));
    }

    /**
     * A key that already exists in either store is refused by both add methods, whichever store
     * the call targets.
     */
    @Test
    public void existingKeyRefused() throws Exception {
        try {
            manager.addPropertyToDb("file.inbox", prop("file.inbox", "x", "1"));
            fail();
        } catch (DuplicateKeyException expected) {
        }
        try {
            manager.addPropertyToFile("exchange.url", prop("exchange.url", "x", "1"));
            fail();
        } catch (DuplicateKeyException expected) {
        }
        // A batch with one existing and one new key still throws DuplicateKeyException, and the
        // existing value stays unchanged.
        Map<String, Property> partly = new HashMap<String, Property>();
        partly.put("exchange.url", prop("exchange.url", "x", "1"));
        partly.put("db.new", prop("db.new", "n", "1"));
        try {
            manager.addPropertiesToDb(partly);
            fail();
        } catch (DuplicateKeyException expected) {
        }
        assertEquals("http://localhost:8080/exchange", settings.getProperty("exchange.url"));
    }

    @Test
    public void remove() throws Exception {
        // Removal shows through the bean as an empty string and in the table as a count of zero.
        manager.removeProperty("payments.limit");
        assertEquals("", settings.getProperty("payments.limit"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from system_setting where id = ?", Integer.class,
                "payments.limit"));
        manager.removeProperties(Arrays.asList("file.outbox"));
        assertFalse(file().contains("file.outbox"));
    }

    @Test
    public void scheduledReload() throws Exception {
        // The row is inserted directly, so the beans do not know about it; the six values follow
        // the table's column order.
        jdbc.update("insert into system_setting values (?, ?, ?, ?, ?, ?)", "db.external", "External", "e", 1, 1, false);
        // Stays empty until a reload, because the bean serves values it has already loaded.
        assertEquals("", settings.getProperty("db.external"));
        SystemSettingsImpl impl = ((BeanFactory) spring.getFactory()).getBean(SystemSettingsImpl.class);
        // Calls updateSettings the way Spring's scheduler would, through a ScheduledMethodRunnable
        // on the bean taken from the context.
        new ScheduledMethodRunnable(impl, SystemSettingsImpl.class.getDeclaredMethod("updateSettings")).run();
        assertEquals("e", settings.getProperty("db.external"));
    }
}
