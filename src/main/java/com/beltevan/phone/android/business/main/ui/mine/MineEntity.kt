package com.beltevan.phone.android.business.main.ui.mine

import java.io.Serializable

/**
 * The "mine" page reply; the page only needs to know that it loaded.
 */
class MineEntity : Serializable
