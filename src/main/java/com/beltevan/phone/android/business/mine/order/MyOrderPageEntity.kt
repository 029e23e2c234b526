/*
 * One order-list tab: a type string, its title and the fragment that shows it.
 */
package com.beltevan.phone.android.business.mine.order

data class MyOrderPageEntity(val type: String, val title: String, val fragment: MyOrderFragment)
