/*
 * Acts as the Application subclass that holds one shared Volley queue and sends JSON requests
 * through it. onCreate stores the instance in the companion's request property, and callers reach
 * get, post, put and delete through that property. Each method builds an anonymous request, tags
 * it and adds it to the queue, which is created lazily. Results arrive asynchronously on the
 * completion handler as a string plus a status. On success, get reports 200, while post, put and
 * delete read the status from the body's meta.code. On failure, post, put and delete report the
 * HTTP status or 0, and get only logs the error.
 */
package com.velrovo.megaindustrial.utils

import android.app.Application
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONObject

class RequestVolley : Application(){
    /**
     * Created on first use by getRequestQueue and reused for every later request.
     */
    private var requestQueue: RequestQueue? = null


    override fun onCreate() {
        super.onCreate()
        // Publishes this instance. request stays unset until Android runs onCreate, and reading it
        // earlier throws UninitializedPropertyAccessException.
        request = this
    }

    /**
     * Builds the queue from applicationContext rather than an Activity, so the queue is not tied
     * to any screen's lifecycle.
     */
    private fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(applicationContext)
        return requestQueue
    }

    companion object {
        val TAG = "---- "+RequestVolley::class.java.simpleName.toUpperCase()

        /**
         * Only the getter is synchronized, and the setter is private, so only onCreate assigns the
         * instance.
         */
        @get:Synchronized
        lateinit var request: RequestVolley
            private set
    }

    /**
     * Sends params as the body of a JsonArrayRequest and expects a JSON array back. The success
     * listener always passes status 200, whatever the server sent. Failures are logged by error
     * kind and do not reach the handler.
     */
    fun get(path : String, params: JSONArray?, completionHandler: (response: String, status : Int) -> Unit){
        val jsonObjectRequest = object : JsonArrayRequest(Method.GET,path, params, Response.Listener { response ->
            Log.d(TAG,"/get $path request OK!")
            Log.e(TAG, "Code: 200 - Response: $response")
            completionHandler(response.toString(), 200)
        }, Response.ErrorListener { error ->
            Log.e(TAG,"Time: "+error.networkTimeMs)
            when(error){
                is TimeoutError ->{
                    Log.e(TAG,"TIME OUT-----")
                }
                is ServerError ->{
                    Log.e(TAG,"SERVER ERROR-----")
                }
                is NetworkError ->{
                    Log.e(TAG,"NETWORK ERROR-----")
                }
            }

        }) {

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()

                return headers
            }
        }
        // The first attempt waits 20000 ms. With multiplier 1, Volley adds the current timeout
        // again on each retry, so up to 3 attempts run with limits of 20000, 40000 and 80000 ms.
        // post, put and delete keep Volley's default policy.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 2, 1f)
        // Every request here shares TAG, so the queue can cancel them as one group.
        jsonObjectRequest.tag =TAG
        // Volley.newRequestQueue also starts the queue's threads, so the first request pays that
        // cost.
        getRequestQueue()?.add(jsonObjectRequest)
    }

    /**
     * Passes null as the request JSON and overrides getBody instead, so bodyJson is what gets
     * sent.
     */
    fun post(path : String, bodyJson: JSONObject, completionHandler: (response: String, status : Int) -> Unit) {
        val jsonObjectRequest = object : JsonObjectRequest(Method.POST,path, null, Response.Listener { response ->
            val code = response.getJSONObject("meta").getString("code").toInt()
            Log.d(TAG,"/post $path request OK!")
            Log.e(TAG, "Code: $code - Response: $response")
            completionHandler(response.toString(), code)
        }, Response.ErrorListener { error ->
            // A timeout or a lost connection brings no response: an empty body and status 0.
            val body = error.networkResponse?.data ?: ByteArray(0)
            val msj = body.toString(Charsets.UTF_8)
            Log.e(TAG,"/post $path request fail! Error: ${error.networkResponse?.statusCode}")
            Log.e(TAG,"Response: $msj")
            completionHandler(msj, error.networkResponse?.statusCode ?: 0)
        }) {
            // JsonRequest already declares the content type as JSON in UTF-8, which matches this
            // encoding.
            override fun getBody(): ByteArray {
                return bodyJson.toString().toByteArray(charset("utf-8"))
            }

            override fun getHeaders(): MutableMap<String, String> {
                // Returns an empty map, so no headers are added beyond those Volley sets itself.
                val headers = HashMap<String, String>()
                return headers
            }

        }
        jsonObjectRequest.tag =TAG
        getRequestQueue()?.add(jsonObjectRequest)
    }

    /**
     * Follows the same flow as post with the PUT method. On failure it also logs the error kind
     * before handing back the body and status.
     */
    fun put(path : String, bodyJson: JSONObject, completionHandler: (response: String, status : Int) -> Unit) {
        val jsonObjectRequest = object : JsonObjectRequest(Method.PUT,path, null, Response.Listener { response ->
            val code = response.getJSONObject("meta").getString("code").toInt()
            Log.d(TAG,"/put $path request OK!")
            Log.e(TAG, "Code: $code - Response: $response")
            completionHandler(response.toString(), code)
        }, Response.ErrorListener { error ->
            Log.e(TAG,"Time: "+error.networkTimeMs)
            when(error){
                is TimeoutError ->{
                    Log.e(TAG,"TIME OUT-----")
                }
                is ServerError ->{
                    Log.e(TAG,"SERVER ERROR-----")
                }
                is NetworkError ->{
                    Log.e(TAG,"NETWORK ERROR-----")
                }
            }
            // As in post, the error body and HTTP status are handed back.
            completionHandler(error.networkResponse?.data?.toString(Charsets.UTF_8) ?: "", error.networkResponse?.statusCode ?: 0)
        }) {
            override fun getBody(): ByteArray {
                return bodyJson.toString().toByteArray(charset("utf-8"))
            }
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                return headers
            }

        }
        jsonObjectRequest.tag =TAG
        getRequestQueue()?.add(jsonObjectRequest)
    }

    /**
     * Follows the same flow as post with the DELETE method, with bodyJson supplied through
     * getBody.
     */
    fun delete(path : String, bodyJson: JSONObject, completionHandler: (response: String,status : Int) -> Unit){
        val jsonObjectRequest = object : JsonObjectRequest(Method.DELETE,path, null, Response.Listener { response ->
            val code = response.getJSONObject("meta").getString("code").toInt()
            Log.d(TAG,"/delete $path request OK!")
            Log.e(TAG, "Code: $code - Response: $response")
            completionHandler(response.toString(), code)
        }, Response.ErrorListener { error ->
            val body = error.networkResponse?.data ?: ByteArray(0)
            val msj = body.toString(Charsets.UTF_8)
            Log.e(TAG,"/delete $path request fail! Error: ${error.networkResponse?.statusCode}")
            Log.e(TAG,"Response: $msj")
            // Status 0 means no HTTP response arrived, so callers can tell transport failures
            // apart from server error codes.
            completionHandler(msj, error.networkResponse?.statusCode ?: 0)
        }) {
            override fun getBody(): ByteArray {
                return bodyJson.toString().toByteArray(charset("utf-8"))
            }
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                return headers
            }

        }
        jsonObjectRequest.tag =TAG
        getRequestQueue()?.add(jsonObjectRequest)
    }



}
