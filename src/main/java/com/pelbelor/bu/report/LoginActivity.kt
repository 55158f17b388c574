/*
 * Reads the injected SharedPreferences before anything else and leaves for MainActivity when a
 * token is stored; otherwise it sets up two buttons. Each button checks its fields, shows the
 * BaseActivity progress overlay, sends its request through mApiNetwork and hides the overlay in
 * both callbacks. Error toasts prefer the server's JSON "message" over the fixed text.
 */
package com.pelbelor.bu.report

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.model.LoginModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.network.NetworkCallback

import dagger.android.AndroidInjection

import javax.inject.Inject

import org.json.JSONObject

/**
 * Sign-in screen and launcher. A successful sign-in stores "token" and "jenis" and opens
 * MainActivity; with a token already stored it goes there at once.
 */
class LoginActivity : BaseActivity() {

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so sharedPreferences is set before the token check below; reading
        // the lateinit property earlier would throw UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Only a missing token counts as signed out; any stored string, even an empty one, skips
        // the login screen.
        if (sharedPreferences.getString("token", null) != null) {
            openMain()
            // Returning here skips setContentView, so this instance never builds its views.
            return
        }
        setContentView(R.layout.activity_login)
        val etEmail = findViewById<EditText>(R.id.et_email)
        val etPassword = findViewById<EditText>(R.id.et_password)

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            val email = etEmail.text.toString().trim()
            // The password is kept as typed, so one made only of spaces passes the empty check;
            // only the email is trimmed.
            val password = etPassword.text.toString()
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Email dan password harus diisi", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val request = LoginModel()
            request.email = email
            request.password = password
            showProgress(true)
            mApiNetwork.doLoginRequest(request, object : NetworkCallback.LoginCallback {
                override fun onSuccess(data: LoginModel) {
                    showProgress(false)
                    // Both values come from the login response; apply writes in the background but
                    // later reads in this process see them at once, so MainActivity finds the
                    // token.
                    sharedPreferences.edit()
                        .putString("token", data.token)
                        .putString("jenis", data.jenis)
                        .apply()
                    openMain()
                }

                override fun onError(err: ANError) {
                    showProgress(false)
                    // No answer from the server is a connection problem, any other error a
                    // refused sign-in.
                    val fallback = if (err.errorCode == 0) "Error : Periksa Koneksi Anda" else "Email atau password salah"
                    Toast.makeText(this@LoginActivity, serverMessage(err, fallback), Toast.LENGTH_SHORT).show()
                }
            })
        }

        findViewById<TextView>(R.id.text_lupa_password).setOnClickListener {
            val email = etEmail.text.toString().trim()
            // The forgot-password request needs only the email; the password field is ignored.
            if (email.isEmpty()) {
                Toast.makeText(this, "Isi email terlebih dahulu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showProgress(true)
            mApiNetwork.doLupaPasswordRequest(email, object : NetworkCallback.ResultCallback {
                override fun onSuccess(data: ResultModel<*>) {
                    showProgress(false)
                    // On success the server's own message is shown, for longer than the login
                    // toasts.
                    Toast.makeText(this@LoginActivity, data.message, Toast.LENGTH_LONG).show()
                }

                override fun onError(err: ANError) {
                    showProgress(false)
                    Toast.makeText(this@LoginActivity, serverMessage(err, "Error : Periksa Koneksi Anda"), Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Finishing removes the login screen from the back stack, so back from MainActivity does not
     * return here.
     */
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * The "message" of a JSON error body, or the fallback when there is none.
     */
    private fun serverMessage(err: ANError, fallback: String): String =
        err.errorBody?.let { runCatching { JSONObject(it).getString("message") }.getOrNull() } ?: fallback
}
