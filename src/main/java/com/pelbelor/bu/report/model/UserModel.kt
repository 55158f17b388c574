package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The profile. It is also the body of the password update, where only password is set, so only
 * that field is sent.
 */
class UserModel {
    /**
     * tgl_lahir uses slashes, while tanggal_bayar in ScholarshipPerSemesterModel uses dashes, so
     * one date pattern cannot parse both.
     */
    @Expose
    @SerializedName("nama_lengkap")
    var namaLengkap: String? = null

    @Expose
    @SerializedName("no_register")
    var noRegister: String? = null

    @Expose
    @SerializedName("foto_file")
    var fotoFile: String? = null

    /**
     * dd/MM/yyyy
     */
    @Expose
    @SerializedName("tgl_lahir")
    var tglLahir: String? = null

    @Expose
    @SerializedName("tempat_lahir")
    var tempatLahir: String? = null

    /**
     * "L" or "P"
     */
    @Expose
    @SerializedName("jenis_kel")
    var jenisKel: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("agama")
    var agama: String? = null

    @Expose
    @SerializedName("alamat")
    var alamat: String? = null

    @Expose
    @SerializedName("propinsi")
    var propinsi: String? = null

    @Expose
    @SerializedName("kota")
    var kota: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("no_hp")
    var noHp: String? = null

    /**
     * Set only for doUpdatePasswordRequest; leave it null elsewhere so it is not sent.
     */
    @Expose
    @SerializedName("password")
    var password: String? = null
}
