/*
 * Two read-only, non-null properties that every implementer must supply.
 */
package com.beltevan.phone.android.base

/**
 * Implementers report an int ID and a name.
 */
interface Entity {

    val entityId: Int

    val entityName: String
}
