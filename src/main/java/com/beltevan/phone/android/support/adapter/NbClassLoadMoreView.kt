/*
 * Declares only a nested enum with two content kinds, Course and Article.
 */
package com.beltevan.phone.android.support.adapter

class NbClassLoadMoreView {
    enum class DataType { Course, Article }
}
