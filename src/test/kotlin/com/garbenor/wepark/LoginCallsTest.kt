package com.garbenor.wepark

import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.network.Apis
import com.garbenor.wepark.network.RRetrofit
import com.garbenor.wepark.network.entity.UserInfo
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The login calls through the app's own Retrofit, interceptors and converters, against the
 * backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class LoginCallsTest {

    interface Account {
        @FormUrlEncoded
        @POST(Apis.getCode)
        fun getCode(@Field("phone") phone: String, @Field("type") type: Int): Flowable<ResultData<Any>>

        @FormUrlEncoded
        @POST(Apis.captchaLogin)
        fun captchaLogin(@Field("code") code: String, @Field("phone") phone: String): Flowable<ResultData<String>>

        @POST(Apis.userDetails)
        fun userDetails(): Flowable<ResultData<UserInfo>>
    }

    private val api = RRetrofit.instance().create(Account::class.java)

    @Before
    fun startStandIns() = StandIns.ensure()

    @Test
    fun smsCodeLogsInAndTheTokenAuthorisesLaterCalls() {
        val phone = "13800000001"
        assertEquals(200, api.getCode(phone, 1).blockingFirst().code)
        val login = api.captchaLogin(StandIns.lastCode(phone)!!, phone).blockingFirst()
        assertEquals(200, login.code)

        SPUtils.instance().put("token", login.data!!).apply()
        val user = api.userDetails().blockingFirst()
        assertEquals(200, user.code)
        assertEquals(phone, user.data!!.userPhone)
    }

    @Test
    fun wrongCodeIsRefusedAndWithoutTokenTheUserIsUnknown() {
        val phone = "13800000002"
        api.getCode(phone, 1).blockingFirst()
        val code = StandIns.lastCode(phone)!!
        val wrong = if (code == "000000") "111111" else "000000"
        val login = api.captchaLogin(wrong, phone).blockingFirst()
        assertNotEquals(200, login.code)
        assertNull(login.data)

        assertEquals(600, api.userDetails().blockingFirst().code)
    }
}
