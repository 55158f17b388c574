package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so a record can be handed to the edit form. id and file are read-only.
 */
class PrestasiModel : Serializable {
    /**
     * The class has a no-argument constructor, so Gson starts from these defaults. "" remains only
     * when the response has no id; Gson sets the val by reflection.
     */
    @Expose
    @SerializedName("id")
    val id: String = ""

    @Expose
    @SerializedName("jenis")
    var jenis: String? = null

    @Expose
    @SerializedName("tingkat")
    var tingkat: String? = null

    @Expose
    @SerializedName("nama_keg")
    var nama_keg: String? = null

    @Expose
    @SerializedName("peringkat")
    var peringkat: String? = null

    @Expose
    @SerializedName("penyelenggara")
    var penyelenggara: String? = null

    @Expose
    @SerializedName("tempat")
    var tempat: String? = null

    @Expose
    @SerializedName("tahun")
    var tahun: String? = null

    /**
     * The certificate URL, or null or "" when there is none.
     */
    @Expose
    @SerializedName("file")
    val file: String? = null
}
