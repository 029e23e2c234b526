/*
 * Shows the goods list by placing a SelectionFragment in the rootContainer of the activity's
 * layout. The activity does nothing but host the fragment.
 */
package com.beltevan.phone.android.business.pay.goods.list

import android.os.Bundle
import android.widget.FrameLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.bbs.selection.SelectionFragment

@Route(path = "/goods/goodsList")
class GoodsListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        val selectionFragment = SelectionFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // The container id is read from the inflated view, so this only works after setContentView
        // has run.
        transaction.add(
            findViewById<FrameLayout>(ViewIds.rootContainer).id,
            selectionFragment
        )
        transaction.commit()
    }
}
