/*
 * Shows the article list by placing a new InformationFragment inside the rootContainer view of
 * this activity's layout.
 */
package com.beltevan.phone.android.business.article

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationFragment
import kotlinx.android.synthetic.main.activity_article_list.*

@Route(path = "/article/articleList")
class ArticleListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_list)
        val informationFragment = InformationFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // rootContainer is found through the synthetic layout binding, so setContentView must run
        // before this line or the lookup finds no view.
        transaction.add(rootContainer.id, informationFragment)
        // The commit is asynchronous, so the fragment attaches after onCreate returns rather than
        // at this line.
        transaction.commit()
    }

}
