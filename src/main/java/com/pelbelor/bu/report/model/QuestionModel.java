package com.pelbelor.bu.report.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One question of a questionnaire. jenis is "sa", "mc", "cb" or "ls"; urutan, low and high are
 * numeric strings that the screens parse with Integer.valueOf.
 */
public class QuestionModel {

    /**
     * Public, so it is read directly without a getter, like optionModels.
     */
    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("jenis")
    private String jenis;

    @Expose
    @SerializedName("pertanyaan")
    private String pertanyaan;

    @Expose
    @SerializedName("urutan")
    private String urutan;

    /**
     * The stored answer: a String, or a list of strings for checkbox questions; null when not
     * answered yet.
     */
    @Expose
    @SerializedName("answer")
    private Object answer;

    @Expose
    @SerializedName("low")
    private String low;

    @Expose
    @SerializedName("high")
    private String high;

    @Expose
    @SerializedName("txt_low")
    private String txtLow;

    @Expose
    @SerializedName("txt_high")
    private String txtHigh;

    @Expose
    @SerializedName("options")
    public List<OptionModel> optionModels;

    public String getJenis() {
        return jenis;
    }

    public String getPertanyaan() {
        return pertanyaan;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null, blank or non-numeric text, and the
     * same holds for low and high.
     */
    public String getUrutan() {
        return urutan;
    }

    /**
     * Gson turns a JSON array into an ArrayList and a number into a Double, so test with
     * instanceof before casting.
     */
    public Object getAnswer() {
        return answer;
    }

    public String getLow() {
        return low;
    }

    public String getHigh() {
        return high;
    }

    public String getTxtLow() {
        return txtLow;
    }

    public String getTxtHigh() {
        return txtHigh;
    }

    /**
     * Static, so Gson can create it without an enclosing QuestionModel.
     */
    public static class OptionModel {

        @Expose
        @SerializedName("nilai")
        private String nilai;

        public String getNilai() {
            return nilai;
        }
    }
}
