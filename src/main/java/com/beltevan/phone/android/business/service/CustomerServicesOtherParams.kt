package com.beltevan.phone.android.business.service

import java.io.Serializable

/**
 * The user's details the web chat shows to the agent.
 */
data class CustomerServicesOtherParams(
    val nickName: String,
    val peerId: String,
    val agentId: String
) : Serializable
