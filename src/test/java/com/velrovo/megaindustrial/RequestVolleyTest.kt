/*
 * Checks RequestVolley's get, post, put and delete against a local HttpServer, where each call's
 * callback receives a body and a status. pedir turns that callback into a return value by running
 * the main looper until the callback fires, for up to 10 s. The server listens on a free port and
 * is stopped after each test.
 */
package com.velrovo.megaindustrial

import com.sun.net.httpserver.HttpServer
import com.velrovo.megaindustrial.utils.RequestVolley
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RequestVolleyTest {
    // Answers GET with a list, and any other method with its body under meta.code 201, or 422 for a body with "mal".
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { intercambio ->
            val cuerpo = intercambio.requestBody.readBytes().toString(Charsets.UTF_8)
            val (estado, respuesta) = when {
                intercambio.requestMethod == "GET" -> 200 to "[{\"n\":1}]"
                cuerpo.contains("mal") -> 422 to "{\"error\":\"mal\"}"
                else -> 200 to "{\"meta\":{\"code\":\"201\"},\"eco\":$cuerpo}"
            }
            val bytes = respuesta.toByteArray()
            intercambio.sendResponseHeaders(estado, bytes.size.toLong())
            intercambio.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Port 0 made the server pick a free port, and that port is read back here.
     */
    private val url = "http://127.0.0.1:${servidor.address.port}/api"

    @After
    fun parar() = servidor.stop(0)

    private fun pedir(llamada: ((String, Int) -> Unit) -> Unit): Pair<String, Int>? {
        var resultado: Pair<String, Int>? = null
        llamada { respuesta, estado -> resultado = respuesta to estado }
        esperar { resultado != null }
        // Stays null if the callback did not fire within the time esperar allows.
        return resultado
    }

    @Test
    fun getYPostDevuelvenLaRespuestaYSuCodigo() {
        assertEquals("[{\"n\":1}]" to 200, pedir { RequestVolley.request.get(url, null, it) })
        // A successful post is expected to report meta.code, 201, as its status rather than the
        // HTTP 200.
        assertEquals("{\"meta\":{\"code\":\"201\"},\"eco\":{\"n\":2}}" to 201,
            pedir { RequestVolley.request.post(url, JSONObject("{\"n\":2}"), it) })
    }

    @Test
    fun postPutYDeleteFallidosDevuelvenElCuerpoDelErrorYSuEstado() {
        assertEquals("{\"error\":\"mal\"}" to 422, pedir { RequestVolley.request.post(url, JSONObject("{\"mal\":1}"), it) })
        assertEquals("{\"error\":\"mal\"}" to 422, pedir { RequestVolley.request.put(url, JSONObject("{\"mal\":1}"), it) })
        // With nothing listening there is no response at all.
        val sinServidor = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api"
        assertEquals("" to 0, pedir { RequestVolley.request.post(sinServidor, JSONObject(), it) })
        assertEquals("" to 0, pedir { RequestVolley.request.delete(sinServidor, JSONObject(), it) })
    }
}
