/*
 * Wraps a Gson response whose "data" array lists questionnaires; the list stays null when that key
 * is absent, so callers should check before iterating.
 */
package com.pelbelor.bu.report.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuisionerModel {

    @Expose
    @SerializedName("data")
    private List<QuisionerAllModel> dataQuisioner;

    public List<QuisionerAllModel> getDataQuisioner() {
        return dataQuisioner;
    }

    public void setDataQuisioner(List<QuisionerAllModel> dataQuisioner) {
        this.dataQuisioner = dataQuisioner;
    }
}
