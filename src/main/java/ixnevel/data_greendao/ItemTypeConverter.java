/*
 * Maps ItemType to and from its constant name for the TYPE column.
 */
package ixnevel.data_greendao;

public class ItemTypeConverter {

    public String toDatabaseValue(ItemType type) {
        return type.name();
    }

    public ItemType fromDatabaseValue(String databaseValue) {
        return ItemType.valueOf(databaseValue);
    }

}
