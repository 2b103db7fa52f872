/*
 * Implements the slider layout DAO on Room's database object. The constructor builds reusable
 * insert, update, delete and fixed-SQL update statements tied to __db. Each write uses one of
 * them, binds its arguments and executes it; each read acquires a RoomSQLiteQuery, runs it through
 * DBUtil and maps cursor rows to TableSliderLayout objects. Every DAO method first asserts it is
 * off the main thread, and cursors and pooled statements acquired here are closed or released in
 * finally blocks. isSelected is written as 1 or 0 and read back as true for any nonzero value.
 */
package slider.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import model.TableSliderLayout;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each write runs between __db.beginTransaction() and __db.endTransaction().
 * __db.setTransactionSuccessful() is reached only when the write did not throw.
 */
public final class TableSliderDaoImpl implements TableSliderDao {
    private final RoomDatabase __db;

    /**
     * Writes one full row; its SQL and binding rules are set in the constructor and reused by
     * insert.
     */
    private final EntityInsertionAdapter<TableSliderLayout> __insertAdapterOfTableSliderLayout;

    private final EntityDeletionOrUpdateAdapter<TableSliderLayout> __deletionAdapterOfTableSliderLayout;

    private final EntityDeletionOrUpdateAdapter<TableSliderLayout> __updateAdapterOfTableSliderLayout;

    /**
     * Each SharedSQLiteStatement hands out one compiled statement through acquire(), and it must
     * get that statement back through release(_stmt) after execution so it can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateEditedValues;

    private final SharedSQLiteStatement __preparedStmtOfClearSelection;

    private final SharedSQLiteStatement __preparedStmtOfUpdateEditedAndSelection;

    public TableSliderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfTableSliderLayout = new EntityInsertionAdapter<TableSliderLayout>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, while any other id, such as 7, is
                // inserted as 7. With OR ABORT, a constraint conflict makes the statement fail
                // rather than replace or skip the row.
                return "INSERT OR ABORT INTO `TableSliderLayout` (`id`,`defaultValues`,`editedValues`,`isSelected`,`SliderType`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TableSliderLayout value) {
                // Bind indexes follow the column list in createQuery(): 1 id, 2 defaultValues, 3
                // editedValues, 4 isSelected, 5 SliderType. Null strings are bound as SQL NULL.
                stmt.bindLong(1, value.getId());
                if (value.getDefaultValues() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDefaultValues());
                }
                if (value.getEditedValues() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEditedValues());
                }
                final int _tmp;
                // The boolean flag is stored as an integer: true binds 1, false binds 0.
                _tmp = value.isSelected() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.getSliderType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSliderType());
                }
            }
        };
        this.__deletionAdapterOfTableSliderLayout = new EntityDeletionOrUpdateAdapter<TableSliderLayout>(__db) {
            @Override
            public String createQuery() {
                // Matches by id alone; the entity's other fields play no part in the delete.
                return "DELETE FROM `TableSliderLayout` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TableSliderLayout value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfTableSliderLayout = new EntityDeletionOrUpdateAdapter<TableSliderLayout>(__db) {
            @Override
            public String createQuery() {
                // The first five placeholders set every column, and the sixth selects the row.
                // Both id slots are bound from the same getId(), so this statement rewrites a row
                // in place and cannot move it to another id.
                return "UPDATE OR ABORT `TableSliderLayout` SET `id` = ?,`defaultValues` = ?,`editedValues` = ?,`isSelected` = ?,`SliderType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TableSliderLayout value) {
                stmt.bindLong(1, value.getId());
                if (value.getDefaultValues() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDefaultValues());
                }
                if (value.getEditedValues() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEditedValues());
                }
                final int _tmp;
                _tmp = value.isSelected() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.getSliderType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSliderType());
                }
                // Index 6 is the WHERE id; a value with no matching row updates nothing and raises
                // no error.
                stmt.bindLong(6, value.getId());
            }
        };
        this.__preparedStmtOfUpdateEditedValues = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE TableSliderLayout SET editedValues=? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearSelection = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Touches only rows whose flag is currently 1, setting each to 0; rows already at
                // 0 are left as they are.
                final String _query = "UPDATE TableSliderLayout  SET isSelected = 0 WHERE isSelected =1";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateEditedAndSelection = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is editedValues, isSelected, id, which differs from the
                // method's argument order (editedValues, id, isSelected); updateEditedAndSelection
                // binds to match the SQL.
                final String _query = "UPDATE TableSliderLayout SET  editedValues=?, isSelected =? WHERE id =?";
                return _query;
            }
        };
    }

    @Override
    public int getSelectedId() {
        // Returns the id of the first row the query yields with the flag set, or 0 when none is
        // set. No ORDER BY is given, so if several rows are flagged, which one comes first is left
        // to SQLite.
        final String _sql = "SELECT id FROM  TableSliderLayout WHERE isSelected == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Fails fast on the main thread unless the database was built to allow main-thread
        // queries.
        __db.assertNotMainThread();
        // false skips copying the cursor into memory first, and null means the query takes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            int _result = 0;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to RoomSQLiteQuery's pool, on
            // both the normal and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clearSelection() {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearSelection.acquire();
        // Only executeUpdateDelete() runs inside the transaction. endTransaction() and release(_stmt)
        // run in finally whether or not executeUpdateDelete() throws.
        __db.beginTransaction();
        try {
            // executeUpdateDelete() clears the flag; the number of rows changed is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearSelection.release(_stmt);
        }
    }

    @Override
    public String getSelectedEditedValues() {
        final String _sql = "SELECT editedValues FROM  TableSliderLayout WHERE isSelected == 1 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            String _result = null;
            if(_cursor.moveToFirst()) {
                // A null result means either that no row is selected or that the selected row's
                // editedValues is NULL; callers cannot tell these apart from the return value.
                _result = _cursor.getString(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(TableSliderLayout sliderLayout) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // The adapter runs its INSERT OR ABORT statement with the binding defined in the
            // constructor. An abort throws out of this try, so setTransactionSuccessful() is
            // skipped and endTransaction() rolls the insert back.
            __insertAdapterOfTableSliderLayout.insert(sliderLayout);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(TableSliderLayout sliderLayout) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // handle() runs the by-id UPDATE; an entity whose id is not in the table changes no
            // rows.
            __updateAdapterOfTableSliderLayout.handle(sliderLayout);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateEditedValues(String editedValues, int id) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEditedValues.acquire();
        // A null text is bound as SQL NULL, clearing the stored value rather than skipping the
        // column.
        if (editedValues == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, editedValues);
        }
        _stmt.bindLong(2, id);
        // Binding happens before the transaction starts. Only executeUpdateDelete() runs inside it.
        __db.beginTransaction();
        try {
            // The affected row count is discarded, so an id with no row simply changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateEditedValues.release(_stmt);
        }
    }

    @Override
    public void updateEditedAndSelection(String editedValues, int id, int isSelected) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEditedAndSelection.acquire();
        if (editedValues == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, editedValues);
        }
        // isSelected is bound to placeholder 2 and id to placeholder 3 to match the SQL order; an
        // isSelected other than 0 or 1 is stored as given.
        _stmt.bindLong(2, isSelected);
        _stmt.bindLong(3, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateEditedAndSelection.release(_stmt);
        }
    }

    @Override
    public List<TableSliderLayout> getAll() {
        final String _sql = "SELECT * FROM  TableSliderLayout";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once per query, and a missing column throws
            // before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDefaultValues = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValues");
            final int _cursorIndexOfEditedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "editedValues");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final int _cursorIndexOfSliderType = CursorUtil.getColumnIndexOrThrow(_cursor, "SliderType");
            // The list is sized from the cursor's row count; an empty table gives an empty list,
            // never null.
            final List<TableSliderLayout> _result = new ArrayList<TableSliderLayout>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TableSliderLayout _item;
                _item = new TableSliderLayout();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpDefaultValues;
                _tmpDefaultValues = _cursor.getString(_cursorIndexOfDefaultValues);
                _item.setDefaultValues(_tmpDefaultValues);
                final String _tmpEditedValues;
                _tmpEditedValues = _cursor.getString(_cursorIndexOfEditedValues);
                _item.setEditedValues(_tmpEditedValues);
                final boolean _tmpIsSelected;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                // Any nonzero stored value reads as selected: 1 gives true, 0 gives false.
                _tmpIsSelected = _tmp != 0;
                _item.setSelected(_tmpIsSelected);
                final String _tmpSliderType;
                _tmpSliderType = _cursor.getString(_cursorIndexOfSliderType);
                _item.setSliderType(_tmpSliderType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int findIdById(int id) {
        final String _sql = "SELECT * FROM TableSliderLayout WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            int _result = 0;
            if(_cursor.moveToFirst()) {
                // SELECT * puts the table's first column at index 0, so this returns that column
                // of the first matching row, or 0 when the id is absent.
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TableSliderLayout> findById(int id) {
        // (?) is the same as a plain placeholder; the list is empty when no row has this id.
        final String _sql = "SELECT * FROM TableSliderLayout WHERE id = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDefaultValues = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValues");
            final int _cursorIndexOfEditedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "editedValues");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final int _cursorIndexOfSliderType = CursorUtil.getColumnIndexOrThrow(_cursor, "SliderType");
            final List<TableSliderLayout> _result = new ArrayList<TableSliderLayout>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TableSliderLayout _item;
                _item = new TableSliderLayout();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpDefaultValues;
                _tmpDefaultValues = _cursor.getString(_cursorIndexOfDefaultValues);
                _item.setDefaultValues(_tmpDefaultValues);
                final String _tmpEditedValues;
                _tmpEditedValues = _cursor.getString(_cursorIndexOfEditedValues);
                _item.setEditedValues(_tmpEditedValues);
                final boolean _tmpIsSelected;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                _tmpIsSelected = _tmp != 0;
                _item.setSelected(_tmpIsSelected);
                final String _tmpSliderType;
                _tmpSliderType = _cursor.getString(_cursorIndexOfSliderType);
                _item.setSliderType(_tmpSliderType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
