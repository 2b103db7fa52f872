/*
 * Declares the queries and writes kept for stored slider layouts: whole-row access by id, plus
 * reads and updates keyed on the selection flag and the edited values text.
 */
package slider.dao;

import model.TableSliderLayout;

import java.util.List;

public interface TableSliderDao {

    List<TableSliderLayout> getAll();

    int findIdById(int id);

    List<TableSliderLayout> findById(int id);

    int getSelectedId();

    String getSelectedEditedValues();

    void updateEditedValues(String editedValues, int id);

    void updateEditedAndSelection(String editedValues, int id, int isSelected);

    void clearSelection();

    void insert(TableSliderLayout sliderLayout);

    void update(TableSliderLayout sliderLayout);
}
