package slider.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import model.TableSliderLayout;

import h0.d_2;
import h0.e_2;

import j0.c_2;

import java.util.ArrayList;
import java.util.List;

import l0.f_2;

/**
 * Each write runs between __db.c() and __db.g(). __db.r() is reached only when the write did not
 * throw.
 */
public final class TableSliderDaoImpl implements TableSliderDao {
    private final RoomDatabase __db;

    private final h0.b_2<TableSliderLayout> __insertAdapterOfTableSliderLayout;

    private final h0.a_2<TableSliderLayout> __deletionAdapterOfTableSliderLayout;

    private final h0.a_2<TableSliderLayout> __updateAdapterOfTableSliderLayout;

    private final e_2 __preparedStmtOfUpdateEditedValues;

    private final e_2 __preparedStmtOfClearSelection;

    private final e_2 __preparedStmtOfUpdateEditedAndSelection;

    public TableSliderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfTableSliderLayout = new h0.b_2<TableSliderLayout>(__db) {
            @Override
            public String d() {
                // nullif(?, 0) binds a model id of 0 as NULL. OR ABORT stops the statement on a
                // constraint conflict, such as a duplicate id.
                return "INSERT OR ABORT INTO `TableSliderLayout` (`id`,`defaultValues`,`editedValues`,`isSelected`,`SliderType`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void g(f_2 stmt, TableSliderLayout value) {
                // Bind indexes follow the column list in d(): 1 id, 2 defaultValues, 3
                // editedValues, 4 isSelected, 5 SliderType. Null strings are bound as SQL NULL.
                stmt.v(1, value.getId());
                if (value.getDefaultValues() == null) {
                    stmt.P(2);
                } else {
                    stmt.j(2, value.getDefaultValues());
                }
                if (value.getEditedValues() == null) {
                    stmt.P(3);
                } else {
                    stmt.j(3, value.getEditedValues());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0. Readers treat any nonzero value as selected.
                _tmp = value.isSelected() ? 1 : 0;
                stmt.v(4, _tmp);
                if (value.getSliderType() == null) {
                    stmt.P(5);
                } else {
                    stmt.j(5, value.getSliderType());
                }
            }
        };
        this.__deletionAdapterOfTableSliderLayout = new h0.a_2<TableSliderLayout>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `TableSliderLayout` WHERE `id` = ?";
            }

            @Override
            public void g(f_2 stmt, TableSliderLayout value) {
                stmt.v(1, value.getId());
            }
        };
        this.__updateAdapterOfTableSliderLayout = new h0.a_2<TableSliderLayout>(__db) {
            @Override
            public String d() {
                // The id is bound twice, as SET (1) and WHERE (6), from the same getId(). The row
                // key therefore stays the same.
                return "UPDATE OR ABORT `TableSliderLayout` SET `id` = ?,`defaultValues` = ?,`editedValues` = ?,`isSelected` = ?,`SliderType` = ? WHERE `id` = ?";
            }

            @Override
            public void g(f_2 stmt, TableSliderLayout value) {
                stmt.v(1, value.getId());
                if (value.getDefaultValues() == null) {
                    stmt.P(2);
                } else {
                    stmt.j(2, value.getDefaultValues());
                }
                if (value.getEditedValues() == null) {
                    stmt.P(3);
                } else {
                    stmt.j(3, value.getEditedValues());
                }
                final int _tmp;
                _tmp = value.isSelected() ? 1 : 0;
                stmt.v(4, _tmp);
                if (value.getSliderType() == null) {
                    stmt.P(5);
                } else {
                    stmt.j(5, value.getSliderType());
                }
                stmt.v(6, value.getId());
            }
        };
        this.__preparedStmtOfUpdateEditedValues = new e_2(__db) {
            @Override
            public String d() {
                final String _query = "UPDATE TableSliderLayout SET editedValues=? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearSelection = new e_2(__db) {
            @Override
            public String d() {
                // Clears every selected row, not only the first, so any number of selected rows
                // becomes zero.
                final String _query = "UPDATE TableSliderLayout  SET isSelected = 0 WHERE isSelected =1";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateEditedAndSelection = new e_2(__db) {
            @Override
            public String d() {
                final String _query = "UPDATE TableSliderLayout SET  editedValues=?, isSelected =? WHERE id =?";
                return _query;
            }
        };
    }

    @Override
    public int getSelectedId() {
        // With no ORDER BY, if several rows are selected the first row returned wins. With none
        // selected the result is 0.
        final String _sql = "SELECT id FROM  TableSliderLayout WHERE isSelected == 1";
        final d_2 _statement = d_2.e(_sql, 0);
        __db.b();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            int _result = 0;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clearSelection() {
        __db.b();
        final f_2 _stmt = __preparedStmtOfClearSelection.a();
        // Only k() runs inside the transaction. g() and f(_stmt) run in finally whether or not k()
        // throws.
        __db.c();
        try {
            _stmt.k();
            __db.r();
        } finally {
            __db.g();
            __preparedStmtOfClearSelection.f(_stmt);
        }
    }

    @Override
    public String getSelectedEditedValues() {
        // Returns null when no row is selected and also when the selected row's editedValues is
        // NULL.
        final String _sql = "SELECT editedValues FROM  TableSliderLayout WHERE isSelected == 1 ";
        final d_2 _statement = d_2.e(_sql, 0);
        __db.b();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            String _result = null;
            if(_cursor.moveToFirst()) {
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
        __db.b();
        __db.c();
        try {
            __insertAdapterOfTableSliderLayout.h(sliderLayout);
            __db.r();
        } finally {
            __db.g();
        }
    }

    @Override
    public void update(TableSliderLayout sliderLayout) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfTableSliderLayout.h(sliderLayout);
            __db.r();
        } finally {
            __db.g();
        }
    }

    @Override
    public void updateEditedValues(String editedValues, int id) {
        __db.b();
        final f_2 _stmt = __preparedStmtOfUpdateEditedValues.a();
        // A null editedValues is bound as SQL NULL rather than as a string.
        if (editedValues == null) {
            _stmt.P(1);
        } else {
            _stmt.j(1, editedValues);
        }
        // The id is parameter 2 because WHERE follows SET in the query.
        _stmt.v(2, id);
        // Binding happens before the transaction starts. Only k() runs inside it.
        __db.c();
        try {
            _stmt.k();
            __db.r();
        } finally {
            __db.g();
            __preparedStmtOfUpdateEditedValues.f(_stmt);
        }
    }

    @Override
    public void updateEditedAndSelection(String editedValues, int id, int isSelected) {
        __db.b();
        final f_2 _stmt = __preparedStmtOfUpdateEditedAndSelection.a();
        if (editedValues == null) {
            _stmt.P(1);
        } else {
            _stmt.j(1, editedValues);
        }
        // Parameter order matches the query: editedValues, isSelected, then id. isSelected is
        // written unchanged, not clamped to 0/1. For example, 2 still reads back as selected.
        _stmt.v(2, isSelected);
        _stmt.v(3, id);
        __db.c();
        try {
            _stmt.k();
            __db.r();
        } finally {
            __db.g();
            __preparedStmtOfUpdateEditedAndSelection.f(_stmt);
        }
    }

    @Override
    public List<TableSliderLayout> getAll() {
        final String _sql = "SELECT * FROM  TableSliderLayout";
        final d_2 _statement = d_2.e(_sql, 0);
        __db.b();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            // Columns are looked up by name once, so the column order of SELECT * does not affect
            // the mapping.
            final int _cursorIndexOfId = j0.b_2.b(_cursor, "id");
            final int _cursorIndexOfDefaultValues = j0.b_2.b(_cursor, "defaultValues");
            final int _cursorIndexOfEditedValues = j0.b_2.b(_cursor, "editedValues");
            final int _cursorIndexOfIsSelected = j0.b_2.b(_cursor, "isSelected");
            final int _cursorIndexOfSliderType = j0.b_2.b(_cursor, "SliderType");
            // The list is sized from the row count. No rows gives an empty list, never null.
            final List<TableSliderLayout> _result = new ArrayList<TableSliderLayout>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TableSliderLayout _item;
                _item = new TableSliderLayout();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpDefaultValues;
                // getString returns null for a NULL column, so the model may hold null strings.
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

    @Override
    public int findIdById(int id) {
        // getInt(0) reads the first column of SELECT *. With id as that column, this returns the
        // id when found and 0 otherwise.
        final String _sql = "SELECT * FROM TableSliderLayout WHERE id = ?";
        final d_2 _statement = d_2.e(_sql, 1);
        int _argIndex = 1;
        _statement.v(_argIndex, id);
        __db.b();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            int _result = 0;
            if(_cursor.moveToFirst()) {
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
        // The parentheses around ? do not change the match. No matching row gives an empty list.
        final String _sql = "SELECT * FROM TableSliderLayout WHERE id = (?)";
        final d_2 _statement = d_2.e(_sql, 1);
        int _argIndex = 1;
        _statement.v(_argIndex, id);
        __db.b();
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = j0.b_2.b(_cursor, "id");
            final int _cursorIndexOfDefaultValues = j0.b_2.b(_cursor, "defaultValues");
            final int _cursorIndexOfEditedValues = j0.b_2.b(_cursor, "editedValues");
            final int _cursorIndexOfIsSelected = j0.b_2.b(_cursor, "isSelected");
            final int _cursorIndexOfSliderType = j0.b_2.b(_cursor, "SliderType");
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
