// Stand-in for the trends API server, which cannot be had here: on a free localhost port it
// answers the two requests the app makes, each from the request and the data file
// trends-api.json (the accepted token, the locations, the trends per place).
package trendsapi

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

/**
 * Serves JSON from the data file on a loopback port, chosen by each request's path, query id and
 * Authorization header.
 */
class TrendsApiServer(dataFile: File = File("stubs/server/trends-api.json")) {

    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val url = "http://localhost:${server.address.port}/"

    val token: String = data["token"].asString

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = respond(exchange.requestURI, exchange.requestHeaders.getFirst("Authorization"))
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun respond(uri: URI, authorization: String?): Pair<Int, JsonElement> {
        // Only looks for the data file's token in the header, unlike Twitter's API, which also
        // verifies the OAuth signature.
        if (authorization == null || !authorization.contains("oauth_token=\"$token\"")) {
            return error(401, 89, "Invalid or expired token.")
        }
        val query = uri.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        return when (uri.path) {
            "/1.1/trends/available.json" -> 200 to data["locations"]
            "/1.1/trends/place.json" -> data["trends"].asJsonObject[query["id"]]
                ?.let { trends -> 200 to JsonArray().apply { add(JsonObject().apply { add("trends", trends) }) } }
                ?: error(404, 34, "Sorry, that page does not exist.")
            else -> error(404, 34, "Sorry, that page does not exist.")
        }
    }

    private fun error(status: Int, code: Int, message: String): Pair<Int, JsonElement> {
        val error = JsonObject().apply { addProperty("code", code); addProperty("message", message) }
        return status to JsonObject().apply { add("errors", JsonArray().apply { add(error) }) }
    }
}
