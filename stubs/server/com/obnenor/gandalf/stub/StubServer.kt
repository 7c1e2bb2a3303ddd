/*
 * Stand-in for the SDK's campaigns backend, which is not available here. It speaks the same
 * JSON-RPC 2.0 over HTTP POST that NetworkClient sends: "getToken", "reissueToken", "getContext"
 * and "store". Tokens are random, remembered per client id with an expiry time; "getContext"
 * answers the campaigns context the server was given; "store" keeps the objects it receives per
 * model so they can be read back. GET of a ".png" path answers a generated image, so creatives
 * whose URLs point here can be shown.
 */
package com.obnenor.gandalf.stub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * @param contextJson the campaigns context (CampaignsContext JSON) that "getContext" answers.
 * @param tokenTtlSec how long an issued token stays valid.
 * @param port the loopback port to listen on; 0 takes a free one.
 */
class StubServer(@Volatile var contextJson: String, private val tokenTtlSec: Long = 3600, private val port: Int = 0) {

    /**
     * Volatile so that expireTokens, run on a test thread, is seen by the handler threads.
     */
    private class Token(val clientId: String, @Volatile var expiresAtMs: Long)

    private val gson = Gson()
    private val random = SecureRandom()
    private val tokens = ConcurrentHashMap<String, Token>()
    private val storedObjects = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The params of every "getToken" call received, oldest first. */
    val tokenRequests: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** The params of every accepted "getContext" call, oldest first. */
    val contextRequests: MutableList<JsonObject> = CopyOnWriteArrayList()

    val url: String
        get() {
            // Valid only after start; before it, server!! throws.
            val address = server!!.address
            // An IPv6 literal must be bracketed inside a URL.
            val host = address.address.let { if (it is Inet6Address) "[${it.hostAddress}]" else it.hostAddress }
            return "http://$host:${address.port}/"
        }

    fun start() {
        // Bound to loopback only; a backlog of 0 takes the system default.
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                // Closing in finally ends the exchange even if handle throws, so the client is not
                // left waiting.
                exchange.close()
            }
        }
        // A cached pool lets requests be served in parallel.
        executor = Executors.newCachedThreadPool().also { httpServer.executor = it }
        httpServer.start()
        server = httpServer
    }

    fun stop() {
        server?.stop(0)
        // stop(0) does not wait for open exchanges, and shutdownNow interrupts running handlers.
        executor?.shutdownNow()
    }

    /** Objects received by "store" under [model]. */
    fun stored(model: String): List<JsonObject> = storedObjects[model]?.toList() ?: emptyList()

    fun storedModels(): Set<String> = storedObjects.keys.toSet()

    /** Makes every issued token expired; they can still be reissued. */
    fun expireTokens() = tokens.values.forEach { it.expiresAtMs = System.currentTimeMillis() - 1 }

    private fun handle(exchange: HttpExchange) {
        // Checked before the body is read, since an image GET carries no JSON.
        if (exchange.requestMethod == "GET" && exchange.requestURI.path.endsWith(".png")) {
            return respond(exchange, 200, image(exchange.requestURI.path), "image/png")
        }
        val request = try {
            // A body that is not a JSON object also lands here, because asJsonObject throws.
            JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        } catch (e: Exception) {
            return respondError(exchange, 400, null, -32700, "Parse error")
        }
        val id = request.get("id")
        // Missing or non-object params are treated as empty.
        val params = request.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        // A missing header becomes "", which matches no token.
        val authorization = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        when (request.get("method")?.asString) {
            "getToken" -> {
                val clientId = params.get("clientId")?.asString
                    ?: return respondError(exchange, 400, id, -32602, "clientId is missing")
                tokenRequests.add(params)
                respondResult(exchange, id, issueToken(clientId))
            }
            "reissueToken" -> {
                // The old token is removed whether or not it has expired, so each token can be
                // reissued only once.
                val old = tokens.remove(authorization.removePrefix("JWT "))
                    ?: return respondError(exchange, 401, id, INVALID_TOKEN, "Unknown token")
                respondResult(exchange, id, issueToken(old.clientId))
            }
            "getContext" -> {
                // getContext accepts the header with or without the "JWT " prefix.
                if (!isLive(authorization.removePrefix("JWT "))) {
                    return respondError(exchange, 401, id, INVALID_TOKEN, "Invalid or expired token")
                }
                contextRequests.add(params)
                respondResult(exchange, id, JsonParser.parseString(contextJson))
            }
            "store" -> {
                // Here the header must be the bare token, because "JWT " is not stripped.
                if (!isLive(authorization)) {
                    return respondError(exchange, 401, id, INVALID_TOKEN, "Invalid or expired token")
                }
                val model = params.get("model")?.asString
                    ?: return respondError(exchange, 400, id, -32602, "model is missing")
                // Entries that are not objects are dropped. A missing array still creates the
                // model's empty list.
                val objects = params.getAsJsonArray("objects")?.mapNotNull { it as? JsonObject } ?: emptyList()
                storedObjects.computeIfAbsent(model) { CopyOnWriteArrayList() }.addAll(objects)
                respondResult(exchange, id, gson.toJsonTree(true))
            }
            else -> respondError(exchange, 400, id, -32601, "Method not found")
        }
    }

    private fun issueToken(clientId: String): JsonElement {
        // 24 random bytes at two hex digits each make a 48-character token.
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        // With the default TTL of 3600, the token expires one hour from now.
        tokens[token] = Token(clientId, System.currentTimeMillis() + tokenTtlSec * 1000)
        return gson.toJsonTree(token)
    }

    /**
     * An unknown token is never live, and the expiry must lie strictly after now.
     */
    private fun isLive(token: String) = tokens[token]?.let { it.expiresAtMs > System.currentTimeMillis() } == true

    private fun respondResult(exchange: HttpExchange, id: JsonElement?, result: JsonElement) =
        respondJson(exchange, 200, JsonObject().apply { add("id", id); add("result", result) })

    private fun respondError(exchange: HttpExchange, status: Int, id: JsonElement?, code: Int, message: String) =
        respondJson(exchange, status, JsonObject().apply {
            add("id", id)
            add("error", JsonObject().apply { addProperty("code", code); addProperty("message", message) })
        })

    private fun respondJson(exchange: HttpExchange, status: Int, body: JsonObject) {
        // Added at send time so every reply, result or error, carries it.
        body.addProperty("jsonrpc", "2.0")
        respond(exchange, status, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    }

    private fun respond(exchange: HttpExchange, status: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** A plain square in a colour taken from the path, so different creatives look different. */
    private fun image(path: String): ByteArray {
        val picture = BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB)
        // The low 24 bits of the path's hash, so the same path always gives the same colour.
        val rgb = path.hashCode() and 0xFFFFFF
        for (x in 0 until IMAGE_SIZE) for (y in 0 until IMAGE_SIZE) picture.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    companion object {
        /** The JSON-RPC error code the SDK reads as "token invalid". */
        const val INVALID_TOKEN = 3
        private const val IMAGE_SIZE = 64
    }
}

/**
 * Standalone start: args are the context JSON file, the port (default 8080) and the token
 * lifetime in seconds (default 3600). "{server}" in the file is replaced by the server's URL.
 */
fun main(args: Array<String>) {
    require(args.isNotEmpty()) { "usage: StubServer <context.json> [port] [tokenTtlSec]" }
    // The arguments come as file, port, TTL, but the constructor takes the TTL before the port.
    val server = StubServer("{}", args.getOrNull(2)?.toLong() ?: 3600, args.getOrNull(1)?.toInt() ?: 8080)
    server.start()
    // The URL is known only after start, so the context is set afterwards; contextJson is volatile
    // so handler threads see it.
    server.contextJson = File(args[0]).readText().replace("{server}", server.url)
    println("Stand-in server listening at ${server.url}")
    // Stops the server when the JVM exits.
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}
