package com.peltelor.live2dlite

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LLoginRequest
import com.peltelor.presentation.utils.Json
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.RequestBody
import stubserver.StubServer
import kotlin.random.Random

fun newPhone(): String = "139" + Random.nextInt(10000000, 99999999)

/** Logs the user of phone in the way the phone login does it (SMS code, login, LoginComponent); returns the uid. */
fun StubServer.login(phone: String): String {
    val api = L.getApiClientComponent()
    runBlocking { api.commonApi.sendSms(phone).await() }
    val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Json.toJson(LLoginRequest(phone, smsCode(phone))))
    val result = runBlocking { api.userApi.loginByPhone(body).await() }
    L.getLoginComponent().onLoginSuccess(result.resultContent!!)
    return uidOfPhone(phone)
}

fun StubServer.loginNewUser(): String = login(newPhone())
