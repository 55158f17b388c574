package com.pelbelor.bu.report.helper;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores its defaults in. MybuGlideApp declares no option
 * extensions, so it adds nothing to {@link RequestOptions}.
 *
 * @see RequestOptions
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
