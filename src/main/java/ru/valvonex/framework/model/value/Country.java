package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A country of the catalogue; also a row of the "country" table.
 */
public class Country extends BaseValue {
    private static final String ID = "id";
    private static final String NAME = "name";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";

    @Value(jsonKey = ID)
    public int id;
    @Value(jsonKey = NAME)
    public String name;

    public Country() {
    }

    /**
     * Reads the current row. A column the cursor lacks keeps its default.
     */
    public Country(Cursor cursor) {
        final int idIndex = cursor.getColumnIndex(COLUMN_ID);
        final int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
        if (idIndex >= 0) {
            id = cursor.getInt(idIndex);
        }
        if (nameIndex >= 0) {
            name = cursor.getString(nameIndex);
        }
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NAME, name);
        return values;
    }
}
