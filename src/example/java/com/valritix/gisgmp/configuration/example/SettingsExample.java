/*
 * Drives the settings beans of an embedded EJB container against a fresh copy of ebpp.properties
 * in the working directory. It prints each read view, changes settings through the management
 * bean, and shows one duplicate add being refused. It then writes the system_setting table through
 * Spring's JdbcTemplate, behind the beans' backs, and reads the value before and after invoking
 * the reload method by hand. The container is closed in a finally block whatever fails.
 */
package com.valritix.gisgmp.configuration.example;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.TreeMap;

import javax.ejb.DuplicateKeyException;
import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

import com.valritix.gisgmp.configuration.Property;
import com.valritix.gisgmp.configuration.SettingManagement;
import com.valritix.gisgmp.configuration.SystemSettings;
import com.valritix.gisgmp.configuration.SystemSettingsImpl;

/**
 * Boots the embedded EJB container and works the settings through its two beans. Runs in a
 * working directory where it puts a fresh copy of the sample ebpp.properties.
 */
public class SettingsExample {

    public static void main(String[] args) throws Exception {
        try (InputStream in = SettingsExample.class.getResourceAsStream("/ebpp.properties")) {
            // REPLACE_EXISTING overwrites any file left by an earlier run, so each run starts from
            // the sample contents.
            Files.copy(in, Paths.get("ebpp.properties"), StandardCopyOption.REPLACE_EXISTING);
        }
        EJBContainer container = EJBContainer.createEJBContainer();
        try {
            Context ctx = container.getContext();
            // Global JNDI name with the business interface named after "!", which picks that view
            // of the bean.
            SystemSettings settings = (SystemSettings) ctx.lookup("java:global/settings/SystemSettingsBean!"
                    + SystemSettings.class.getName());
            SettingManagement manager = (SettingManagement) ctx.lookup("java:global/settings/SettingManagerEJB");

            // Each map is copied into a TreeMap so its keys print in sorted order.
            System.out.println("from table: " + new TreeMap<>(settings.getSettingFromDatabase()));
            System.out.println("from file:  " + new TreeMap<>(settings.getSettingFromFile()));
            System.out.println("one:        exchange.url = " + settings.getProperty("exchange.url"));
            System.out.println("several:    " + new TreeMap<>(settings.getSettings(Arrays.asList("exchange.timeout", "file.inbox"))));
            System.out.println("all:        " + new TreeMap<>(settings.getAll()));
            System.out.println("categories: " + manager.getSettingsCategories());

            manager.setProperty("payments.batch", property("payments.batch", "Payments per batch", "250", "2"));
            System.out.println("setProperty payments.batch -> " + settings.getProperty("payments.batch"));
            manager.addPropertyToDb("exchange.retries", property("exchange.retries", "Exchange retries", "5", "1"));
            manager.addPropertyToFile("file.archive", property("file.archive", "Archive folder", "archive", "1"));
            System.out.println("added exchange.retries to db, file.archive to file");
            try {
                // file.inbox already exists, so only DuplicateKeyException is caught here, and any
                // other exception escapes to the finally block.
                manager.addPropertyToDb("file.inbox", property("file.inbox", "Inbox folder", "other", "1"));
            } catch (DuplicateKeyException e) {
                System.out.println("add file.inbox again: refused, " + e.getClass().getSimpleName());
            }
            manager.removeProperty("payments.limit");
            System.out.println("removed payments.limit");

            // With a null key the locator hands back its single defined context, and the reference
            // is released once the JDBC work is done.
            BeanFactoryReference spring = ContextSingletonBeanFactoryLocator.getInstance().useBeanFactory(null);
            BeanFactory beans = spring.getFactory();
            JdbcTemplate jdbc = beans.getBean(JdbcTemplate.class);
            // Writing straight to the table goes around the settings beans, so the next line shows
            // what the bean returns before any reload.
            jdbc.update("update system_setting set value = ? where id = ?", "60000", "exchange.timeout");
            System.out.println("table changed outside: exchange.timeout read as " + settings.getProperty("exchange.timeout"));
            // Calls updateSettings on the Spring-managed instance through the same runnable a
            // scheduler would use, so the reload happens now and not on a schedule.
            new ScheduledMethodRunnable(beans.getBean(SystemSettingsImpl.class),
                    SystemSettingsImpl.class.getDeclaredMethod("updateSettings")).run();
            System.out.println("after reload: exchange.timeout = " + settings.getProperty("exchange.timeout"));

            System.out.println("table system_setting:");
            // queryForList returns one column-name-to-value map per row, ordered by id.
            for (Object row : jdbc.queryForList("select * from system_setting order by id")) {
                System.out.println("  " + row);
            }
            spring.release();
            System.out.println("file ebpp.properties:");
            // Reads the whole file back to show what the add-to-file and remove calls wrote.
            System.out.println(new String(Files.readAllBytes(Paths.get("ebpp.properties")), "UTF-8"));
        } finally {
            container.close();
        }
    }

    /**
     * Every property built here gets type_code 1, and only the id, name, value and category vary.
     */
    private static Property property(String id, String name, String value, String categoryId) {
        Property p = new Property();
        p.id = id;
        p.name = name;
        p.value = value;
        p.categoryId = categoryId;
        p.type_code = 1;
        return p;
    }
}
