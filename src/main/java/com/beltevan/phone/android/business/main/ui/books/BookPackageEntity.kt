/*
 * Serializable document directory record with cover, title, publish flag and ordering value.
 */
package com.beltevan.phone.android.business.main.ui.books

import java.io.Serializable

data class BookPackageEntity(val cover: String, val created_at: String, val deleted_at: Any, val id: Int, val is_publish: Boolean, val order_value: Int, val title: String) : Serializable
