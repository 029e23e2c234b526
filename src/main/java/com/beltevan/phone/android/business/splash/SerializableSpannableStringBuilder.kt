/*
 * Lets a SpannableStringBuilder go where a Serializable is required.
 */
package com.beltevan.phone.android.business.splash

import android.text.SpannableStringBuilder
import java.io.Serializable

class SerializableSpannableStringBuilder : SpannableStringBuilder(), Serializable
