/*
 * Searches courses by keyword and lists them in a paged, pull-to-refresh list. Results are
 * filtered by the stored grade and an optional set of subjects. Every trigger sets page and then
 * calls search, which reads page, gradeId and subjectId when it builds the request. The triggers
 * are the keyboard search action, refresh, load-more, confirming the subject filter, and a
 * positive result from the course detail screen. Page 1 results replace datas and later pages are
 * appended to it; the adapter shows that same list.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.CheckedTextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.CourseDetailActivity
import com.garbenor.wepark.ui.home.adapter.CourseAdapter
import com.garbenor.wepark.ui.login.LoginActivity

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onClick

class SearchActivity : TransparentStatusBarActivity() {

    /**
     * Read once, on first use, so a grade saved after that is not seen here; defaults to 0 when
     * nothing is stored.
     */
    private val gradeId: Int by lazy { SPUtils.instance().getInt("grade", 0) }
    private var page = 1
    /**
     * Order matters: each view's position in this list is the subject id sent to the server, so
     * tv_all is 0, tv_chinese 1, and so on.
     */
    private val subjects: ArrayList<CheckedTextView> by lazy {
        arrayListOf(tv_all, tv_chinese, tv_math, tv_english, tv_physics, tv_chemistry, tv_biology, tv_geography, tv_history, tv_politics, tv_other)
    }

    override fun setContentView(): Int = R.layout.activity_search

    override fun initView() {
        gone(titleBar)
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                et_search.text.toString().let {
                    // An empty keyword only shows a toast; no request is made and the list keeps
                    // its content.
                    if (it.isNotEmpty()) {
                        mSwipeReLayout?.isRefreshing = true
                        page = 1
                        search(it)
                    } else {
                        myToast("请输入搜索内容")
                    }

                }
                hideInputMethod()
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            false
        }
        mSwipeReLayout?.apply {
            setLayoutManager(LinearLayoutManager(this@SearchActivity))
            setAdapter(adapter)
            setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
                override fun onRefresh() {
                    page = 1
                    // Unlike the keyboard action, refresh searches with the current text even when
                    // it is empty.
                    search(et_search.text.toString())
                }

                override fun onLoadMore() {
                    // Incremented before the request, so onSuccess appends instead of replacing.
                    page++
                    search(et_search.text.toString())
                }

            })
            isRefreshing = false
        }
    }

    /**
     * The same list instance is given to the adapter, so changes here show once the adapter is
     * notified.
     */
    private val datas = ArrayList<Course>()
    internal val adapter = CourseAdapter(datas)
    override fun initClick() {
        iv_back.onClick { finish() }

        // The checked state of tv_subject drives the filter panel, so setting it to false anywhere
        // else closes the panel.
        tv_subject.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                visible(bg)
                visible(cl_filter)
            } else {

                gone(bg)
                gone(cl_filter)
            }
        }

        bg.onClick { tv_subject.isChecked = false }

        // Swallows clicks so they don't reach the dimmed background behind the filter panel
        cl_filter.onClick {  }
        adapter.setOnItemClickListener { _, position ->
            val course = datas[position]
            startActivityForResult<CourseDetailActivity>(1, "course" to course)
        }
        // Selections toggle freely and take effect only when tv_sure is pressed.
        subjects.forEach { tv -> tv.onClick { tv.isChecked = !tv.isChecked } }
        tv_reset.onClick {
            subjects.forEach {
                it.isChecked = false
            }
        }
        tv_sure.onClick {
            tv_subject.isChecked = false
            // A checked tv_all overrides other choices and gives "". Otherwise each checked
            // subject's index is joined with commas: tv_math plus tv_physics gives "2,4". Nothing
            // checked also gives "".
            subjectId = if (tv_all.isChecked) "" else subjects.filter { it.isChecked }.joinToString(",") { subjects.indexOf(it).toString() }
            tv_subject.setTextColorResource(if (subjectId.isNullOrEmpty()) R.color.textColor else R.color.colorAccent)

            mSwipeReLayout?.isRefreshing = true
            page = 1
            search(et_search.text.toString())

        }


    }

    /**
     * Null until the filter is first confirmed; it is passed to the request as is.
     */
    internal var subjectId: String? = null

    /**
     * Sends one request for the current page; callers must set page first.
     */
    internal fun search(key: String) {
        visible(tv_subject)
        HttpManager.querySearchCourseList(key, page, gradeId, subjectId).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@SearchActivity) {
            override fun isShowToast() = true
            override fun onSuccess(msg: String?, data: Any?) {
                mSwipeReLayout?.isRefreshing = false
                (data as? ArrayList<Course>)?.let {
                    mSwipeReLayout?.apply {
                        // Page 1 replaces the list, and later pages are appended.
                        if (page == 1) {
                            datas.clear()
                        }
                        datas.addAll(it)
                        // An empty list gets one message. A non-empty list whose latest page added
                        // nothing gets the other message, marking the end.
                        if (datas.isEmpty()) setLoadMoreText("暂无数据")
                        else if (it.isEmpty()) {
                            setLoadMoreText("没有更多")
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {

                when (code) {
                    // For codes 700 and 600, token and userId are removed, the application's exit
                    // is called and the login screen is started, skipping super's error handling.
                    700, 600 -> {
                        mSwipeReLayout?.isRefreshing = false
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    }
                    else -> {
                        super.onError(code, msg)
                        mSwipeReLayout?.isRefreshing = false
                    }
                }
                dismissDialog()
            }
        })
        adapter.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts; the first page is reloaded and RESULT_OK is passed on to this
        // screen's caller.
        if (resultCode == Activity.RESULT_OK) {
            page = 1
            search(et_search.text.toString())
            setResult(Activity.RESULT_OK)
        }
    }
}
