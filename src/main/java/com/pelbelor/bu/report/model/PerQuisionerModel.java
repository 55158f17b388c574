/*
 * Holds one questionnaire response deserialized by Gson: whether it was answered, a nested
 * timestamp, the questionnaire it belongs to and its list of question items. Each field is filled
 * from the JSON key named in @SerializedName. Each field also carries @Expose, so it is kept when
 * Gson is set to skip unannotated fields. No value is validated or converted, and a missing key
 * leaves its field null.
 */
package com.pelbelor.bu.report.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerQuisionerModel {

    @Expose
    @SerializedName("answered")
    private String answered;

    @Expose
    @SerializedName("waktu")
    private Waktu waktu;

    @Expose
    @SerializedName("quisioner")
    private QuisionerAllModel quisioner;

    /**
     * The annotation, not the Java field name, decides that this list is filled from the
     * snake_case key "isi_quisioner".
     */
    @Expose
    @SerializedName("isi_quisioner")
    private List<QuestionModel> isiQuisioner;

    public String getAnswered() {
        return answered;
    }

    public void setAnswered(String answered) {
        this.answered = answered;
    }

    public Waktu getWaktu() {
        return waktu;
    }

    public void setWaktu(Waktu waktu) {
        this.waktu = waktu;
    }

    public QuisionerAllModel getQuisioner() {
        return quisioner;
    }

    public void setQuisioner(QuisionerAllModel quisioner) {
        this.quisioner = quisioner;
    }

    public List<QuestionModel> getIsiQuisioner() {
        return isiQuisioner;
    }

    public void setIsiQuisioner(List<QuestionModel> isiQuisioner) {
        this.isiQuisioner = isiQuisioner;
    }

    /**
     * Timestamp object whose date, timezone type and timezone are each kept as raw strings, with
     * no parsing into a date type.
     */
    public class Waktu {
        @Expose
        @SerializedName("date")
        private String tanggal;

        @Expose
        @SerializedName("timezone_type")
        private String tzType;

        @Expose
        @SerializedName("timezone")
        private String tz;

        public String getTanggal() {
            return tanggal;
        }

        public void setTanggal(String tanggal) {
            this.tanggal = tanggal;
        }

        public String getTzType() {
            return tzType;
        }

        public void setTzType(String tzType) {
            this.tzType = tzType;
        }

        public String getTz() {
            return tz;
        }

        public void setTz(String tz) {
            this.tz = tz;
        }
    }
}
