/*
 * Keeps two in-memory caches of system settings, keyed by setting id: one loaded from a database
 * table and one from the UTF-8 XML file ebpp.properties, read through JAXB. Both caches are filled
 * once at bean start-up, and the database cache is reloaded on a 15-minute schedule. Reads look up
 * the database cache first and then the file cache. Writes go to whichever cache already holds the
 * key, or to a chosen cache for new keys. Most writes then raise the java.util.Observable flag so
 * that two inner observers rewrite the whole file from the file cache and make the settings table
 * match the database cache.
 */
package com.valritix.gisgmp.configuration;

import com.valritix.gisgmp.configuration.xsd.Properties;
import com.tangosol.util.MapEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.DuplicateKeyException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Component
public class SystemSettingsImpl extends Observable implements InitializingBean {

    /**
     * Row source for both the start-up load and the scheduled reload; every column is read by name
     * in the row mappers, so renaming a column here means changing both mappers.
     */
    private static final String SELECT_PROPS_FROM_SYSTEM_SETTINGS = "select ss.id, ss.name, ss.value, ss.category_id, "
            + " ss.type_code, ss.read_only from gisgmp_system_settings ss";

    /**
     * Category lookup used only by getSettingsCategories; it yields id and name pairs.
     */
    private static final String SELECT_PROPS_CATEGORIES = "select cat.id, cat.name from sys_param_categories cat";

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemSettingsImpl.class);

    /**
     * Relative path, so FileInputStream and FileOutputStream resolve it against the process
     * working directory; the same name is used for reading at start-up and for every rewrite.
     */
    private static final String EBPP_PROPERTIES_FILE = "ebpp.properties";

    @Autowired
    JAXBContext jaxbSystemPropertiesContext;

    /**
     * Settings that belong to the database, keyed by Property.id; it is read by the scheduler
     * thread and by request threads alike, which is why it is a concurrent map.
     */
    private Map<String, Property> dbSystemSettingsCache = new ConcurrentHashMap<String, Property>();

    /**
     * Settings that belong to the XML file, keyed by Property.id; its full contents are what
     * FileSettingsCacheEventHandler writes back to disk.
     */
    private Map<String, Property> fileSystemSettingsCache = new HashMap<String, Property>();

    /**
     * Created once in afterPropertiesSet and reused by every file rewrite; it is null until that
     * method has run.
     */
    private Marshaller systemPropertiesMarshaller;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private TransactionTemplate transactionTemplate;

    /**
     * Spring calls this once after injection; it fills the database cache, then the file cache,
     * and finally registers the two observers, so any failure here aborts bean creation.
     */
    @Override
    public void afterPropertiesSet() {

        // The query returns all rows before any of them is put into the cache, so an exception
        // thrown while mapping a row leaves the cache empty.
        final List<Properties.Entry> entries = jdbcTemplate.query(SELECT_PROPS_FROM_SYSTEM_SETTINGS,
                new RowMapper<Properties.Entry>() {

                    @Override
                    public Properties.Entry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                        final Properties.Entry e = new Properties.Entry();
                        e.setId(resultSet.getString("id"));
                        e.setName(resultSet.getString("name"));
                        e.setValue(resultSet.getString("value"));
                        // getBigDecimal returns null for SQL NULL, so a row with a null
                        // category_id or type_code throws here; category 12 becomes BigInteger 12
                        // and later the string "12".
                        e.setCategoryId(resultSet.getBigDecimal("category_id").toBigInteger());
                        e.setTypeCode(resultSet.getBigDecimal("type_code").toBigInteger());
                        e.setReadOnly(resultSet.getBoolean("read_only"));
                        return e;
                    }
                });
        // Rows are copied into Property objects; a duplicate id keeps the last row read, because
        // put overwrites.
        CollectionUtils.forAllDo(entries, new Closure() {
            @Override
            public void execute(Object input) {
                final Property prop = new Property();
                prop.id = ((Properties.Entry) input).getId();
                prop.name = ((Properties.Entry) input).getName();
                prop.value = ((Properties.Entry) input).getValue();
                prop.categoryId = ((Properties.Entry) input).getCategoryId().toString();
                prop.type_code = ((Properties.Entry) input).getTypeCode().intValue();
                prop.read_only = ((Properties.Entry) input).isReadOnly();
                dbSystemSettingsCache.put(prop.id, prop);
            }
        });
        InputStreamReader isr = null;
        FileInputStream fis = null;
        try {
            final Unmarshaller systemPropertiesUnmarshaller = jaxbSystemPropertiesContext.createUnmarshaller();
            systemPropertiesMarshaller = jaxbSystemPropertiesContext.createMarshaller();
            // A missing or unreadable file throws IOException, which is rethrown as
            // RuntimeException, so the application cannot start without this file.
            fis = new FileInputStream(EBPP_PROPERTIES_FILE);
            isr = new InputStreamReader(fis, "UTF-8");
            final Properties properties = (Properties) systemPropertiesUnmarshaller.unmarshal(isr);
            // File entries go only to the file cache; an id that also exists in the database cache
            // stays in both, and readers then pick by their own order of lookup.
            CollectionUtils.forAllDo(properties.getEntry(), new Closure() {
                @Override
                public void execute(Object input) {
                    final Property prop = new Property();
                    prop.id = ((Properties.Entry) input).getId();
                    prop.name = ((Properties.Entry) input).getName();
                    prop.value = ((Properties.Entry) input).getValue();
                    prop.categoryId = ((Properties.Entry) input).getCategoryId().toString();
                    prop.type_code = ((Properties.Entry) input).getTypeCode().intValue();
                    prop.read_only = ((Properties.Entry) input).isReadOnly();
                    fileSystemSettingsCache.put(prop.id, prop);
                }
            });
            // Observers are registered only after the file has been read. If JAXB fails, bean
            // initialisation is aborted.
            addObserver(new FileSettingsCacheEventHandler());
            addObserver(new DbSettingsCacheUpdateHandler());
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            throw new RuntimeException(e);
        } catch (JAXBException jaxbEx) {
            LOGGER.error(jaxbEx.getMessage());
            throw new RuntimeException(jaxbEx);
        } finally {
            // Closing the reader also closes the underlying stream; the separate fis close covers
            // the case where the stream opened but the reader was never built.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    LOGGER.error(ex.getMessage());
                    throw new RuntimeException(ex);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOGGER.error(ex.getMessage());
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * The database cache is consulted first, so an id present in both caches returns the database
     * value; an unknown key yields "" rather than null, so callers cannot tell a missing key from
     * an empty value.
     */
    public String getProperty(final String key) throws UnsupportedEncodingException {
        if (dbSystemSettingsCache.containsKey(key)) {
            final Object obj = dbSystemSettingsCache.get(key);
            return obj instanceof String ? new String(((String) obj).getBytes("UTF-8"), "UTF-8") : ((Property) obj).value;
        } else if (fileSystemSettingsCache.containsKey(key)) {
            final Object obj = fileSystemSettingsCache.get(key);
            return obj instanceof String ? new String(((String) obj).getBytes("UTF-8"), "UTF-8") : ((Property) obj).value;
        } else {
            return "";
        }
    }

    /**
     * Goes through the bulk path, so a key found in neither cache is ignored and does not create a
     * new setting.
     */
    public void setProperty(String key, Property value) {
        setProperties(Collections.singletonMap(key, value));
    }

    /**
     * Only replaces existing keys and never adds new ones. For example, with keys a (in the file
     * cache), b (in the database cache) and c (in neither), a is replaced in the file cache, b in
     * the database cache, and c is dropped; the observers are then notified once.
     */
    public void setProperties(Map<String, Property> prop) {
        // The returned map only serves to find which of the given keys already exist; its values
        // are not used.
        Map<String, String> existingProperties = getAllFromFileSystemSettingsCache(prop.keySet());
        final boolean fileChanged = !existingProperties.isEmpty();
        if (fileChanged) {
            for (String key : existingProperties.keySet()) {
                fileSystemSettingsCache.put(key, prop.get(key));
            }
        }
        // A key held in both caches is replaced in both, because the two lookups are independent.
        existingProperties = getAllFromDbSystemSettingsCache(prop.keySet());
        if (!existingProperties.isEmpty()) {
            for (String key : existingProperties.keySet()) {
                dbSystemSettingsCache.put(key, prop.get(key));
            }
        }
        if (fileChanged || !existingProperties.isEmpty()) {
            // Observers run for changes to any existing key. Each one then rewrites the whole file
            // and syncs the table.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Builds a fresh map on each call; the database entries go in first and the file entries
     * second, so for an id held in both caches the file Property wins, which is the opposite of
     * getProperty.
     */
    public Map<String, Property> getAll() {
        if (dbSystemSettingsCache.isEmpty() && fileSystemSettingsCache.isEmpty()) {
            return Collections.emptyMap();
        } else {
            final Map<String, Property> allSettings = new HashMap<String, Property>();
            allSettings.putAll(getAllFromDbSystemSettingsCacheProperty(dbSystemSettingsCache.keySet()));
            allSettings.putAll(getAllFromFileSystemSettingsCacheProperty(fileSystemSettingsCache.keySet()));
            return allSettings;
        }
    }

    /**
     * Returns a new map holding the same Property objects as the cache, so changing a returned
     * Property changes the cache entry without notifying the observers.
     */
    public Map<String, Property> getSettingsFromDatabase() {
        final Set keySet = dbSystemSettingsCache.keySet();
        if (keySet.isEmpty()) {
            return Collections.emptyMap();
        } else {
            final Map<String, Property> allSettings = new HashMap<String, Property>();
            allSettings.putAll(getAllFromDbSystemSettingsCacheProperty(keySet));
            return allSettings;
        }
    }

    /**
     * Same as getSettingsFromDatabase, but for the file cache; it shares the Property objects in
     * the same way.
     */
    public Map<String, Property> getSettingsFromFile() {
        final Set keySet = fileSystemSettingsCache.keySet();
        if (keySet.isEmpty()) {
            return Collections.emptyMap();
        } else {
            final Map<String, Property> allSettings = new HashMap<String, Property>();
            allSettings.putAll(getAllFromFileSystemSettingsCacheProperty(keySet));
            return allSettings;
        }
    }

    /**
     * Notifies even when the key was in neither cache, so the file is rewritten and the table
     * synced regardless.
     */
    public void removeProperty(String key) {
        synchronized (this) {
            fileSystemSettingsCache.remove(key);
            dbSystemSettingsCache.remove(key);
            // java.util.Observable ignores notifyObservers unless setChanged was called first; the
            // notification clears the flag again.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Removes every given key from both caches, then notifies once for the whole batch; an empty
     * collection still triggers a rewrite and a sync.
     */
    public void removeProperties(Collection<String> keyCollection) {
        synchronized (this) {
            for (String key : keyCollection) {
                dbSystemSettingsCache.remove(key);
                fileSystemSettingsCache.remove(key);
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * A key already held in either cache is rejected. This method does not notify, so the new
     * entry reaches disk only when a later notification runs the file observer.
     */
    public void addPropertyToFile(String key, Property prop) throws DuplicateKeyException {
        if (!fileSystemSettingsCache.containsKey(key) && !dbSystemSettingsCache.containsKey(key)) {
            fileSystemSettingsCache.put(key, prop);
        } else {
            throw new DuplicateKeyException(key);
        }
    }

    /**
     * All keys are added, or none are; like addPropertyToFile it does not notify, so the file is
     * written on the next notification.
     */
    public void addPropertiesToFile(Map<String, Property> props) throws DuplicateKeyException {
        // The exception is thrown when any given key already exists in one of the caches.
        if (Collections.disjoint(dbSystemSettingsCache.keySet(), props.keySet())
                && Collections.disjoint(fileSystemSettingsCache.keySet(), props.keySet())) {
            fileSystemSettingsCache.putAll(props);
        } else {
            throw new DuplicateKeyException();
        }
    }

    /**
     * Adds one new key to the database cache and notifies at once, so the sync observer inserts it
     * as a new row because its id is not yet in the table.
     */
    public void addPropertyToDb(String key, Property value) throws DuplicateKeyException {
        if (!fileSystemSettingsCache.containsKey(key) && !dbSystemSettingsCache.containsKey(key)) {
            dbSystemSettingsCache.put(key, value);
            setChanged();
            notifyObservers();
        } else {
            throw new DuplicateKeyException(key);
        }
    }

    /**
     * Adds all the keys or none, and notifies only when the keys were added.
     */
    public void addPropertiesToDb(Map<String, Property> props) throws DuplicateKeyException {
        // Same rule as addPropertiesToFile: any overlap with existing keys is rejected.
        if (Collections.disjoint(dbSystemSettingsCache.keySet(), props.keySet())
                && Collections.disjoint(fileSystemSettingsCache.keySet(), props.keySet())) {
            dbSystemSettingsCache.putAll(props);
            setChanged();
            notifyObservers();
        } else {
            throw new DuplicateKeyException();
        }
    }

    /**
     * Runs the query on every call, with no caching; the result maps category id to category name.
     */
    public Map<String, String> getSettingsCategories() {
        return jdbcTemplate.query(SELECT_PROPS_CATEGORIES,new ResultSetExtractor<Map<String, String>>() {
                    // A new extractor instance, and so a new map, is created on each call to
                    // getSettingsCategories, so results are not shared between calls.
                    final Map<String, String> categories = new HashMap<String, String>();
                    @Override
                    public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                        while(rs.next()){
                            categories.put(rs.getString("id"), rs.getString("name"));
                        }
                        return categories;
                    }
                });
    }

    /**
     * Returns only the keys found in a cache. With two keys from the database and one from the
     * file, resultSize is 3 and a sized HashMap is used; with 0 found, the empty map is returned
     * and neither loop runs, so put is never called on it.
     */
    public Map<String, String> getSettings(Collection<String> keys) {
        final Map<String, Property> settingsFromDb = getAllFromDbSystemSettingsCacheProperty(keys);
        final Map<String, Property> settingsFromFile = getAllFromFileSystemSettingsCacheProperty(keys);
        final int dbSettingCount = settingsFromDb.size();
        final int fileSettingCount = settingsFromFile.size();
        final int resultSize = dbSettingCount + fileSettingCount;
        final Map<String, String> settings = resultSize > 0 ? new HashMap<String, String>(resultSize): Collections.<String, String>emptyMap();
        for(String key: settingsFromDb.keySet()){
            settings.put(key, settingsFromDb.get(key).value);
        }
        // File values are written after database values, so for an id present in both caches the
        // file value is the one returned.
        for(String key: settingsFromFile.keySet()){
            settings.put(key, settingsFromFile.get(key).value);
        }
        return settings;
    }

    /**
     * Observer that makes the settings table match the database cache: ids only in the cache are
     * inserted, ids only in the table are deleted, and ids present in both are updated.
     */
    private class DbSettingsCacheUpdateHandler implements Observer {

        /**
         * The sync reads and writes system_setting, while the start-up load and the scheduled
         * reload read gisgmp_system_settings.
         */
        private static final String EXISTENT_SETTINGS_KEYS = "select ss.id from system_setting ss";

        private static final String UPDATE_SYSTEM_SETTING = "update system_setting ss set ss.value = ?, ss.name = ?, "
                        + "ss.category_id = ? where ss.id = ?";

        private static final String INSERT_SETTING = "insert into system_setting"
                + "(id, name, value, category_id, type_code, read_only) values(?, ?, ?, ?, ?, ?)";

        private static final String DELETE_SETTING = "delete from system_setting where id = ?";

        /**
         * The ids are read outside the transaction that follows, and the three id lists are built
         * before it begins.
         */
        @Override
        public void update(Observable o, Object arg) {
            final List<String> keysInDb = jdbcTemplate.query(EXISTENT_SETTINGS_KEYS, new RowMapper<String>(){
                @Override
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return rs.getString("id");
                }
            });
            final List<Property> existentInDbProperties = new ArrayList<Property>();
            // This is a live view of the cache's keys, not a copy.
            final Set<String> keyInDbCache = dbSystemSettingsCache.keySet();
            final List<Property> newProperties = new ArrayList<Property>();
            final List<String> deletingProperties = new ArrayList<String>();
            // Sorts each cached Property by whether its id is already a row, which chooses between
            // the insert batch and the update batch.
            for(final String key: keyInDbCache){
                if(keysInDb.contains(key)){
                    existentInDbProperties.add(dbSystemSettingsCache.get(key));
                }else{
                    newProperties.add(dbSystemSettingsCache.get(key));
                }
            }
            // Table ids with no entry in the database cache are queued for deletion; this is how
            // removeProperty and removeProperties reach the table.
            for(final String key: keysInDb){
                if(!keyInDbCache.contains(key)){
                    deletingProperties.add(key);
                }
            }
            // Spring's TransactionTemplate rolls back on a runtime exception, so the deletes,
            // inserts and updates are applied together or not at all.
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                    // Stale rows are deleted and new rows inserted whenever the two id sets
                    // differ.
                    if(!deletingProperties.isEmpty()){
                        jdbcTemplate.batchUpdate(DELETE_SETTING, new BatchPreparedStatementSetter() {
                            @Override
                            public void setValues(PreparedStatement ps, int i) throws SQLException {
                                ps.setString(1, deletingProperties.get(i));
                            }

                            @Override
                            public int getBatchSize() {
                                return deletingProperties.size();
                            }
                        });
                    }
                    // categoryId must be a numeric string, for example "12" becomes BigDecimal 12;
                    // a non-numeric value throws NumberFormatException and rolls back the whole
                    // sync.
                    if(!newProperties.isEmpty()){
                        jdbcTemplate.batchUpdate(INSERT_SETTING, new BatchPreparedStatementSetter() {
                            @Override
                            public void setValues(PreparedStatement ps, int i) throws SQLException {
                                ps.setString(1, newProperties.get(i).id);
                                ps.setString(2, newProperties.get(i).name);
                                ps.setString(3, newProperties.get(i).value);
                                ps.setBigDecimal(4, new BigDecimal(newProperties.get(i).categoryId));
                                ps.setInt(5, newProperties.get(i).type_code);
                                ps.setBoolean(6, newProperties.get(i).read_only);
                            }

                            @Override
                            public int getBatchSize() {
                                return newProperties.size();
                            }
                        });
                    }
                    // Updates write only value, name and category_id; the type_code and read_only
                    // of existing rows are left as they are.
                    if(!existentInDbProperties.isEmpty()){
                        jdbcTemplate.batchUpdate(UPDATE_SYSTEM_SETTING, new BatchPreparedStatementSetter() {
                            @Override
                            public void setValues(PreparedStatement ps, int i) throws SQLException {
                                ps.setString(1, existentInDbProperties.get(i).value);
                                ps.setString(2, existentInDbProperties.get(i).name);
                                ps.setBigDecimal(3, new BigDecimal(existentInDbProperties.get(i).categoryId));
                                ps.setString(4, existentInDbProperties.get(i).id);
                            }

                            @Override
                            public int getBatchSize() {
                                return existentInDbProperties.size();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Observer that rewrites the whole file from the file cache on every notification; the three
     * MapEvent methods and update all do the same thing.
     */
    public class FileSettingsCacheEventHandler implements Observer {

        /**
         * IO and JAXB errors are only logged, so a failed write leaves the cache and the file out
         * of step without telling the caller.
         */
        private void writeSettingsToFile() {
            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            try {
                // The entries are built before the output stream is opened, so a failure while
                // converting a Property leaves the existing file untouched instead of truncated.
                final Properties properties = new Properties();
                final List<Properties.Entry> entries = properties.getEntry();
                for (String key : fileSystemSettingsCache.keySet()) {
                    final Properties.Entry entry = new Properties.Entry();
                    final Property property = fileSystemSettingsCache.get(key);
                    entry.setId(property.id);
                    entry.setName(property.name);
                    entry.setValue(property.value);
                    // categoryId must be a decimal string within int range, for example "7"
                    // becomes 7; any other value throws NumberFormatException, which is not caught
                    // here and passes out of update.
                    entry.setCategoryId(BigInteger.valueOf(Integer.parseInt(property.categoryId)));
                    entry.setReadOnly(property.read_only);
                    entry.setTypeCode(BigInteger.valueOf(property.type_code));
                    entries.add(entry);
                }
                // Opening FileOutputStream truncates the file, so a marshalling error after this
                // point can leave it empty or partly written.
                fos = new FileOutputStream(EBPP_PROPERTIES_FILE);
                osw = new OutputStreamWriter(fos, "UTF-8");
                systemPropertiesMarshaller.marshal(properties, osw);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            } catch (JAXBException e) {
                LOGGER.error(e.getMessage());
            } finally {
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException ioEx) {
                        LOGGER.error(ioEx.getMessage());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioEx) {
                        LOGGER.error(ioEx.getMessage());
                    }
                }
            }
        }

        /**
         * Each MapEvent callback ignores its event and rewrites the full file.
         */
        public void entryInserted(MapEvent evt) {
            writeSettingsToFile();
        }

        public void entryUpdated(MapEvent evt) {
            writeSettingsToFile();
        }

        public void entryDeleted(MapEvent evt) {
            writeSettingsToFile();
        }


        /**
         * The Observable and its argument are ignored; the file cache as a whole is the source of
         * truth.
         */
        @Override
        public void update(Observable o, Object arg) {
            writeSettingsToFile();
        }
    }

    /**
     * Spring cron with a seconds field: second 0 of every fifteenth minute, so at :00, :15, :30
     * and :45 of each hour.
     */
    @Scheduled(cron = "0 */15 * * * ?")
    protected void updateSettings(){
        // The reload only adds or overwrites entries by id; ids gone from the table stay in the
        // cache, and the observers are not notified.
        try{
            final List<Properties.Entry> entries = jdbcTemplate.query(SELECT_PROPS_FROM_SYSTEM_SETTINGS,
                    new RowMapper<Properties.Entry>() {

                        @Override
                        public Properties.Entry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                            final Properties.Entry e = new Properties.Entry();
                            e.setId(resultSet.getString("id"));
                            e.setName(resultSet.getString("name"));
                            e.setValue(resultSet.getString("value"));
                            e.setCategoryId(resultSet.getBigDecimal("category_id").toBigInteger());
                            e.setTypeCode(resultSet.getBigDecimal("type_code").toBigInteger());
                            e.setReadOnly(resultSet.getBoolean("read_only"));
                            return e;
                        }
                    });
            // Runs only after the whole query has mapped, so a failing row leaves the cache as it
            // was.
            CollectionUtils.forAllDo(entries, new Closure() {
                @Override
                public void execute(Object input) {
                    final Property prop = new Property();
                    prop.id = ((Properties.Entry) input).getId();
                    prop.name = ((Properties.Entry) input).getName();
                    prop.value = ((Properties.Entry) input).getValue();
                    prop.categoryId = ((Properties.Entry) input).getCategoryId().toString();
                    prop.type_code = ((Properties.Entry) input).getTypeCode().intValue();
                    prop.read_only = ((Properties.Entry) input).isReadOnly();
                    dbSystemSettingsCache.put(prop.id, prop);
                }
            });
        }catch(Exception ex){
            // All exceptions are logged and swallowed, so one failed reload does not stop the next
            // scheduled run.
            LOGGER.error(ex.getMessage());
        }
    }

    /**
     * Maps each requested key to its string value, skipping keys absent from the file cache;
     * setProperties uses it to find existing keys.
     */
    private Map<String, String> getAllFromFileSystemSettingsCache(Collection<String> keys) {
        final Map<String, String> result = new HashMap<String, String>();
        for (String key : keys) {
            final Property prop = fileSystemSettingsCache.get(key);
            if (prop != null) {
                result.put(key, prop.value);
            }
        }
        return result;
    }

    /**
     * Same as the file variant, but against the database cache; an empty result means none of the
     * keys exist there.
     */
    private Map<String, String> getAllFromDbSystemSettingsCache(Collection<String> keys) {
        final Map<String, String> result = new HashMap<String, String>();
        for (String key : keys) {
            final Property prop = dbSystemSettingsCache.get(key);
            if (prop != null) {
                result.put(key, prop.value);
            }
        }
        return result;
    }

    /**
     * Like getAllFromFileSystemSettingsCache, but keeps the Property objects themselves, which are
     * the same instances held in the cache.
     */
    private Map<String, Property> getAllFromFileSystemSettingsCacheProperty(Collection<String> keys) {
        final Map<String, Property> result = new HashMap<String, Property>();
        for (String key : keys) {
            final Property prop = fileSystemSettingsCache.get(key);
            if (prop != null) {
                result.put(key, prop);
            }
        }
        return result;
    }

    /**
     * Database-cache counterpart of the Property lookup; missing keys are skipped, so the result
     * can be smaller than the requested set.
     */
    private Map<String, Property> getAllFromDbSystemSettingsCacheProperty(Collection<String> keys) {
        final Map<String, Property> result = new HashMap<String, Property>();
        for (String key : keys) {
            final Property prop = dbSystemSettingsCache.get(key);
            if (prop != null) {
                result.put(key, prop);
            }
        }
        return result;
    }
}
