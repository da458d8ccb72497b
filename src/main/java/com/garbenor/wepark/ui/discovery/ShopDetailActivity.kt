/*
 * Shows one store's details, loaded by the id passed in the intent extra "id". initView attaches
 * the banner and both list adapters, then getData requests the store. On success it saves the
 * result in shop, fills the banner, the text fields and the first three venues and courses, then
 * closes the loading dialog. The click handlers read shop when tapped, so calling and navigation
 * act on the last loaded store, and navigation does nothing until a store with a latitude has
 * loaded.
 */
package com.garbenor.wepark.ui.discovery

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.MapTypeDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.CourseVo
import com.garbenor.wepark.network.entity.ShopDetail
import com.garbenor.wepark.network.entity.Venue
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.CourseActivity
import com.garbenor.wepark.ui.course.CourseDetailActivity
import com.garbenor.wepark.ui.discovery.adapter.ShopCourseAdapter
import com.garbenor.wepark.ui.discovery.adapter.ShopPlaceAdapter
import com.garbenor.wepark.ui.home.FieldActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.ThirdPartyMapsGuide
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_shop_detail.*

import org.jetbrains.anko.startActivity

class ShopDetailActivity : TransparentStatusBarActivity() {

    /**
     * A missing extra becomes an empty id, which is still sent to storeDetail and
     * EvaluateShopActivity.
     */
    private val id: String by lazy { intent.getStringExtra("id") ?: "" }

    /**
     * Null until getData succeeds; the handlers in initClick read it at click time rather than
     * when they are registered.
     */
    var shop: ShopDetail? = null

    override fun initClick() {
        tv_evaluate.setOnClickListener {
            startActivity<EvaluateShopActivity>("id" to id)
        }
        tv_call.setOnClickListener {
            callPhone(shop?.phone)
        }
        tv_navi.setOnClickListener {
            // Only lat is checked here; the callback reads shop again when the user picks an
            // option.
            if (shop?.lat != null) {
                val dialog = MapTypeDialog()
                dialog.callback = object : StringCallback {
                    override fun onResult(rst: String) {
                        // The dialog's result picks the helper: "b" goes to the Baidu helper, "a"
                        // to the GaoDe helper with the coordinates turned into strings, and any
                        // other value to the Tencent helper.
                        when (rst) {
                            "b" -> ThirdPartyMapsGuide.goToBaiduActivity(this@ShopDetailActivity, shop?.storeName, shop?.lon!!,shop?.lat!! )
                            "a" -> ThirdPartyMapsGuide.goToGaoDeMap(this@ShopDetailActivity, shop?.storeName, shop!!.lon!!.toString(), shop!!.lat!!.toString())
                            else -> ThirdPartyMapsGuide.goToTencentMap(this@ShopDetailActivity, shop?.storeName, shop?.lon!!, shop?.lat!!)
                        }
                    }
                }
                dialog.showAllowingStateLoss(supportFragmentManager, "map")
            }

        }
        tv_more_place.setOnClickListener {
            startActivity<FieldActivity>()
        }
        tv_more_course.setOnClickListener {
            startActivity<CourseActivity>()
        }
        // The position indexes courseList, the same list the adapter displays, so it holds at most
        // three entries after a load.
        courseAdapter.setOnItemClickListener { v, i ->
            startActivity<CourseDetailActivity>("id" to courseList[i].courseId)
        }

    }

    override fun setContentView(): Int {
        return R.layout.activity_shop_detail
    }

    /**
     * bannerImg, placeList and courseList are the adapters' backing lists; they are changed in
     * place and followed by notifyDataSetChanged, so the same instances must be kept.
     */
    val bannerImg = ArrayList<Banner>()

    val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this)
    }

    val placeList = ArrayList<Venue>()
    val placeAdapter = ShopPlaceAdapter(placeList)

    val courseList = ArrayList<CourseVo>()
    val courseAdapter = ShopCourseAdapter(courseList)

    /**
     * Adapters are attached before getData so the notify calls in the success callback reach lists
     * already bound to views.
     */
    override fun initView() {
        banner.setAdapter(bannerAdapter)
        rv_place.layoutManager = LinearLayoutManager(this)
        rv_place.adapter = placeAdapter
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = courseAdapter
        getData()
    }

    private fun getData() {
        HttpManager.storeDetail(id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    // Null data sets shop to null and leaves the views as they were, but the
                    // dialog is still dismissed.
                    val shop = data as ShopDetail?
                    this@ShopDetailActivity.shop = shop
                    shop?.let {
                        // Each image URL becomes one Banner, and a null images list adds none; the
                        // new banners are added after any already in bannerImg.
                        bannerImg.addAll((it.images ?: ArrayList()).map {
                            Banner(url = it)
                        })
                        bannerAdapter.notifyDataSetChanged()
                        banner.setCurrentItem(1)
                        tv_name.text = it.storeName
                        tv_address.text = it.storeAddress
                        tv_open_time.text = it.storeTime
                        // A null storeInfo shows a fixed fallback text.
                        tv_introduce.text= it.storeInfo ?: "暂无门店介绍"
                        placeList.clear()
                        // Only the first three entries are kept; for example, five venues from the
                        // server leave three in placeList, and the "more" links open the general
                        // list screens.
                        placeList.addAll(it.venueList.take(3))
                        placeAdapter.notifyDataSetChanged()
                        courseList.clear()
                        courseList.addAll(it.courseVoList.take(3))
                        courseAdapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // For code 700 or 600, the saved token and userId are removed, the
                    // application's exit is called and the login screen is started in place of the
                    // default handling; every other code goes to the superclass.
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else super.onError(code, msg)
                    // The dialog is dismissed on both branches.
                    dismissDialog()
                }
            })
    }

}
