/*
 * Gson-mapped record for one instrument entry: a position index, Chinese and English names, two
 * bank bytes and a program number. It supplies the two names that LocalizedName chooses between by
 * locale. Equality is defined by index and names, so adapters can find the same instrument again
 * in freshly parsed lists.
 */
package com.zenverio.smartpiano.timbresettings.model;

import com.google.gson.annotations.SerializedName;

public class Instrument extends LocalizedName {
    @SerializedName("index")
    public int index;
    @SerializedName("name_cn")
    public String chineseName;
    @SerializedName("name_en")
    public String englishName;
    @SerializedName("bank_msb")
    public int bankMsb;
    @SerializedName("bank_lsb")
    public int bankLsb;
    @SerializedName("prog")
    public int program;

    @Override
    protected String getChineseName() {
        return this.chineseName;
    }

    @Override
    protected String getEnglishName() {
        return this.englishName;
    }

    /**
     * Equality compares the index and both names, handling nulls. Bank and program are ignored, so
     * two entries with the same index and names but different banks count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Instrument)) {
            return false;
        }

        Instrument that = (Instrument) o;

        if (index != that.index) {
            return false;
        }
        if (chineseName != null ? !chineseName.equals(that.chineseName) : that.chineseName != null) {
            return false;
        }
        return englishName != null ? englishName.equals(that.englishName) : that.englishName == null;
    }

    /**
     * Hashes the same three fields that equals compares, so equal instruments always get equal
     * hash codes.
     */
    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (chineseName != null ? chineseName.hashCode() : 0);
        result = 31 * result + (englishName != null ? englishName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Instrument{" +
                "index=" + index +
                ", chineseName='" + chineseName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", bankMsb=" + bankMsb +
                ", bankLsb=" + bankLsb +
                ", prog=" + program +
                '}';
    }
}
