/*
 * Queues a background job carrying an order id, then on the worker thread sends that id through
 * the doctor API's sendCallRecordMessage. enqueue stores the id under the ORDER_ID extra, and
 * onHandleWork reads it back, blocking until the request ends.
 */
package com.zendemex.doctor.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.zendemex.doctor.api.Api
import android.util.Log
import kotlinx.coroutines.runBlocking

class SendOrderTimeService : JobIntentService() {


    companion object {

        private const val ORDER_ID = "orderId"


        fun enqueue(context: Context, orderId: String) {
            val intent = Intent()
            intent.putExtra(ORDER_ID, orderId)
            enqueueWork(
                context, SendOrderTimeService::class.java,
                7,
                intent
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        val orderId = intent.getStringExtra(ORDER_ID)
        // Empty ids, missing ids and the literal text "null" all end the job without a request.
        if (orderId.isNullOrEmpty() || orderId == "null") {
            return
        }
        // The request runs to completion before onHandleWork returns, so the job is finished only
        // after the request completes.
        runBlocking {
            try {
                val imChatApi = Api.doctorApi()
                imChatApi.sendCallRecordMessage(orderId)
            } catch (e: Exception) {
                // Any exception is logged and swallowed, so the job ends normally and the request
                // is not retried.
                Log.w("SendOrderTimeService", "sendCallRecordMessage failed", e)
            }
        }
    }
}
