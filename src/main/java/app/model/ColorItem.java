/*
 * Pairs a colour int with a selection flag. The no-argument constructor leaves colour 0 and
 * unselected, and the other sets both at once.
 */
package app.model;

public class ColorItem {
    private int color;
    private boolean isSelected;

    public ColorItem() {
    }

    public ColorItem(int color, boolean selected) {
        this.color = color;
        this.isSelected = selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
