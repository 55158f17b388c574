/*
 * Marks the app-level Glide module, letting Glide's annotation processor generate the app's
 * configured Glide API.
 */
package com.pelbelor.bu.report.helper

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MybuGlideApp : AppGlideModule()
