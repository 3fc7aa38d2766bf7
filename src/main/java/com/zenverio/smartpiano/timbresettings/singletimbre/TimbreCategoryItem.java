/*
 * Wraps a category with the selected flag the category list shows, and forwards its names.
 * getInstruments returns the category's own list reference, so changes to it reach the category
 * itself.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;

import java.util.List;

public class TimbreCategoryItem {
    public TimbreCategory category;
    public boolean selected;

    public TimbreCategoryItem(TimbreCategory category, boolean selected) {
        this.category = category;
        this.selected = selected;
    }

    public String getLocalizedName() {
        return category.getLocalizedName();
    }

    public String getForeignName() {
        return category.getForeignName();
    }

    public List<Instrument> getInstruments() {
        return category.instruments;
    }
}
