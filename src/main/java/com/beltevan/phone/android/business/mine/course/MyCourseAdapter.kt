/*
 * Fills each my_collection_item row from a CourseDetailEntity with the teacher, lesson count,
 * learner count, price, title and cover. The title of an offline course gets a tag image drawn in
 * place of its first character. The adapter implements LoadMoreModule, which is what provides the
 * loadMoreModule the activity uses for paging. The row for the last item in the list gets an extra
 * bottom margin.
 */
package com.beltevan.phone.android.business.mine.course

import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.text.DisplayUtils

/**
 * The passed mutable list becomes the adapter's data, which setList and addData later change.
 */
class MyCourseAdapter(list: MutableList<CourseDetailEntity>) : BaseQuickAdapter<CourseDetailEntity, BaseViewHolder>(R.layout.my_collection_item, list),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: CourseDetailEntity) {
        holder.setText(R.id.tvTeacherName, item.teacher)
        holder.setText(R.id.tvTeacherLevel, item.teacher_intro)
        // These text templates put the item's raw values, such as the lesson count, learner count
        // and price, between fixed text.
        holder.setText(R.id.tvCourseLength, "共${item.plan_lesson_count}课时")
        holder.setText(R.id.tvCourseLearnCount, "${item.show_sale_count}人正在学习")
        holder.setText(R.id.tvCoursePrice, "¥ ${item.sale_price}")
        val title: CharSequence = if (item.isOfflineCourse()) {
            // The leading space is replaced by the "offline" tag image
            val spannableString = SpannableString("  ${item.title}")
            // ImageSpan.ALIGN_CENTER exists only from API 29 (Q); older devices fall back to
            // bottom alignment.
            val imageSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageSpan(
                    context,
                    R.drawable.course_tags_offline,
                    ImageSpan.ALIGN_CENTER
                )
            } else {
                ImageSpan(
                    context,
                    R.drawable.course_tags_offline,
                    ImageSpan.ALIGN_BOTTOM
                )
            }
            // The span covers only index 0, so the second space stays as a gap. For example,
            // "Math" becomes "  Math" and shows as image, space, "Math".
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString
        } else {
            item.title
        }
        holder.setText(R.id.tvTitle, title)

        val courseCover = holder.getView<ImageView>(R.id.ivCover)
        // Extra spacing below the last item of the list
        // RecyclerView item params extend MarginLayoutParams, so this cast holds for rows
        // inside the list.
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // 20 dp is converted to pixels for the current screen density; recycled rows get 0 back.
        layoutParams.bottomMargin = if (item == data.last()) DisplayUtils.dpToPx(20) else 0
        // Setting the params again makes the view apply the changed margin on its next layout.
        holder.itemView.layoutParams = layoutParams
        // The Glide load is tied to the ImageView. The image is center-cropped first and then
        // rounded with a 4 px radius, so the corners apply to the cropped image.
        Glide.with(courseCover)
            .load(item.cover)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4)))
            .into(courseCover)
    }
}
