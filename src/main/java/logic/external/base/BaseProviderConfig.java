package logic.external.base;

import java.util.ArrayList;
import java.util.List;

import logic.table.BaseTable;

/**
 * What a BaseProvider's customsTable fills in: the database file name, its version and the tables.
 */
public class BaseProviderConfig {

    private String dbName;
    private int dbVersion = 1;
    private final List<BaseTable> tables = new ArrayList<BaseTable>();

    public void setDdName(String name) {
        dbName = name;
    }

    public void setDdVersion(int version) {
        dbVersion = version;
    }

    public String getDbName() {
        return dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    /** Instantiates the table class (it needs a public no-argument constructor) and adds it. */
    public void addNewTable(Class<? extends BaseTable> tableClass)
            throws IllegalAccessException, InstantiationException {
        BaseTable table = tableClass.newInstance();
        for (BaseTable t : tables) {
            if (t.getClass() == tableClass) {
                return;
            }
        }
        tables.add(table);
    }

    public List<BaseTable> getTables() {
        return tables;
    }
}
