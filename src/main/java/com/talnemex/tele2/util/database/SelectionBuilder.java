/*
 * Builds a SQLite WHERE clause and its argument list step by step, then runs the query on a given
 * table. Each call to where adds one parenthesised condition joined by AND, and its arguments are
 * appended in the same order as their placeholders. Columns passed to mapColumn rewrite matching
 * projection names into table-qualified names at query time. setTable must be called before query,
 * or query throws IllegalStateException.
 */
package com.talnemex.tele2.util.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.talnemex.tele2.util.BradburyLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SelectionBuilder {
    private static final String logTag = BradburyLogger.makeLogTag(SelectionBuilder.class);
    private String tableName = null;
    private Map<String, String> projectionMap = new HashMap<String, String>();
    private StringBuilder selection = new StringBuilder();
    private ArrayList<String> selectionArgs = new ArrayList<String>();
    private String groupBy = null;
    private String having = null;

    /**
     * Empty input with arguments throws, and empty input without arguments changes nothing.
     * Otherwise the text is wrapped in parentheses and joined to earlier text with andOr, so
     * where("a=?", "1") then where("b=?", "2") gives "(a=?) AND (b=?)" with arguments [1, 2].
     */
    private SelectionBuilder appendSelection(String selection, String andOr, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if ((selectionArgs != null) && (selectionArgs.length > 0)) {
                throw new IllegalArgumentException("Valid selection required when including arguments=");
            }
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" ").append(andOr).append(" ");
        }
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        BradburyLogger.logDebug(logTag, " Create selection = " + this.selection.toString() + " selectionArgs = " + (selectionArgs != null ? selectionArgs.length : 0));
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        return appendSelection(selection, "AND", selectionArgs);
    }

    /**
     * The text is added with no parentheses, no join word and no arguments, so the caller must
     * supply its own spacing, connector and any placeholder values.
     */
    public SelectionBuilder appendRaw(String rawString) {
        selection.append(rawString);
        return this;
    }

    public SelectionBuilder setTable(String tableName) {
        this.tableName = tableName;
        return this;
    }

    private void requireTable() {
        if (tableName == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    /**
     * For example, mapColumn("_id", "items") makes "_id" project as "items._id". Mapping the same
     * column again replaces the earlier entry.
     */
    public SelectionBuilder mapColumn(String fromColumn, String toTable) {
        projectionMap.put(fromColumn, toTable + "." + fromColumn);
        return this;
    }

    public String getSelection() {
        return selection.toString();
    }

    /**
     * Builds a new array on each call, in the order the arguments were added.
     */
    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    /**
     * Overwrites entries of the caller's array in place; names without a mapping are left
     * unchanged.
     */
    private void mapProjection(String[] projection) {
        for (int i = 0; i < projection.length; i++) {
            String mapped = projectionMap.get(projection[i]);
            if (mapped != null) {
                projection[i] = mapped;
            }
        }
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + tableName + ", selection=" + getSelection()
                + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "projectionMap = " + projectionMap + " ]";
    }

    /**
     * Runs a non-distinct query with no limit.
     */
    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        return query(db, false, projection, sortOrder, null);
    }

    /**
     * A null projection skips the mapping and is passed to the database as is. groupBy and having
     * are never set by this class, so they always reach the query as null.
     */
    public Cursor query(SQLiteDatabase db, boolean distinct, String[] projection, String sortOrder, String limit) {
        requireTable();
        if (projection != null) {
            mapProjection(projection);
        }
        if (BradburyLogger.isDebugGradleBuildEnable()) {
            String query = SQLiteQueryBuilder.buildQueryString(distinct, tableName, projection, getSelection(),
                    groupBy, having, sortOrder, limit);
            BradburyLogger.logDebug(logTag, " Query: " + query);
        }
        return db.query(distinct, tableName, projection, getSelection(), getSelectionArgs(), groupBy, having, sortOrder, limit);
    }
}
