/*
 * Checks HttpManager's login calls against the backend that StandIns runs on 127.0.0.1. An SMS
 * code is requested, read back from the backend and exchanged for a token, and once stored that
 * token authorises a later call. A wrong code must be refused, and with no token stored the user
 * lookup answers 600.
 */
package com.garbenor.wepark

import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.network.HttpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The login calls through HttpManager (the app's own Retrofit, interceptors and converters),
 * against the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class LoginCallsTest {

    @Before
    fun startStandIns() = StandIns.ensure()

    @Test
    fun smsCodeLogsInAndTheTokenAuthorisesLaterCalls() {
        val phone = "13800000001"
        assertEquals(200, HttpManager.getCode(phone, 1).blockingFirst().code)
        val login = HttpManager.captchaLogin(StandIns.lastCode(phone)!!, phone).blockingFirst()
        assertEquals(200, login.code)

        // The token goes where HttpManager's later calls pick it up; without this put, userDetails
        // would answer as in the next test.
        SPUtils.instance().put("token", login.data!!).apply()
        val user = HttpManager.userDetails().blockingFirst()
        assertEquals(200, user.code)
        assertEquals(phone, user.data!!.userPhone)
    }

    @Test
    fun wrongCodeIsRefusedAndWithoutTokenTheUserIsUnknown() {
        val phone = "13800000002"
        HttpManager.getCode(phone, 1).blockingFirst()
        val code = StandIns.lastCode(phone)!!
        // The guess is 000000 unless that is the issued code, and then 111111, so it never
        // matches.
        val wrong = if (code == "000000") "111111" else "000000"
        val login = HttpManager.captchaLogin(wrong, phone).blockingFirst()
        assertNotEquals(200, login.code)
        assertNull(login.data)

        assertEquals(600, HttpManager.userDetails().blockingFirst().code)
    }
}
