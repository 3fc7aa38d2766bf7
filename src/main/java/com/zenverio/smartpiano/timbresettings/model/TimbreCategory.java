/*
 * Gson-mapped timbre category holding Chinese and English names and the list of instruments in it,
 * with LocalizedName choosing which name to show. Equality and hashing use only the two names. A
 * category kept from one parse therefore matches its counterpart in a later parse, even though the
 * instrument lists are different objects.
 */
package com.zenverio.smartpiano.timbresettings.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimbreCategory extends LocalizedName {
    @SerializedName("category_name_cn")
    public String chineseName;
    @SerializedName("category_name_en")
    public String englishName;
    @SerializedName("list")
    public List<Instrument> instruments;

    @Override
    protected String getChineseName() {
        return this.chineseName;
    }

    @Override
    protected String getEnglishName() {
        return this.englishName;
    }

    /**
     * The instruments list is left out of the comparison, and a null name equals only a null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimbreCategory)) {
            return false;
        }

        TimbreCategory that = (TimbreCategory) o;

        if (chineseName != null ? !chineseName.equals(that.chineseName) : that.chineseName != null) {
            return false;
        }
        return englishName != null ? englishName.equals(that.englishName) : that.englishName == null;
    }

    @Override
    public int hashCode() {
        int result = chineseName != null ? chineseName.hashCode() : 0;
        result = 31 * result + (englishName != null ? englishName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TimbreCategory{" +
                "chineseName='" + chineseName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", instruments=" + instruments +
                '}';
    }
}
