/*
 * The five main-screen tabs; each constant's name is the fragment tag MainController uses.
 */
package com.beltevan.phone.android.business.main.ui

enum class MainTabIndex {
    ANNOUNCEMENT,
    EXAM,
    COURSE,
    BOOKS,
    MINE
}
