/*
 * Room entity stored in the TableSliderLayout table, one row per slider style. Room reads and
 * fills each column through these getters and setters. Callers insert rows with only some fields
 * set, such as the selected flag and the edited JSON.
 */
package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One slider style: its default JSON, the user's edited JSON, whether it is the selected style, and
 * its slider type label.
 */
@Entity(tableName = "TableSliderLayout")
public class TableSliderLayout {
    /**
     * Left at 0 on a new object, Room assigns the next id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String defaultValues;

    private String editedValues;

    private boolean isSelected;

    private String SliderType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(String defaultValues) {
        this.defaultValues = defaultValues;
    }

    public String getEditedValues() {
        return editedValues;
    }

    public void setEditedValues(String editedValues) {
        this.editedValues = editedValues;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSliderType() {
        return SliderType;
    }

    public void setSliderType(String sliderType) {
        SliderType = sliderType;
    }
}
