// Stand-in for the Alibaba Cloud segmentation service, which can't be reached here: a proxy on loopback that
// answers the three requests of segmentBodyAdvance (AuthorizeFileUpload, the OSS upload, SegmentBody). Point
// https.proxyHost/https.proxyPort and http.proxyHost/http.proxyPort at localhost:[port]. No package can cut a
// person out, so the uploaded image is the cut-out; an upload that is no decodable image gets an HTTP 400.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

object SegmentStandIn {

    /** The uploads by object key; the result URL of key k is http://localhost:{http port}/k. */
    val files = ConcurrentHashMap<String, ByteArray>()
    private val keys = AtomicInteger()
    private val loopback = InetAddress.getLoopbackAddress()
    private val http = HttpServer.create(InetSocketAddress(loopback, 0), 0)
    private val https = HttpsServer.create(InetSocketAddress(loopback, 0), 0)
    private val proxy = ServerSocket(0, 50, loopback)
    val port: Int = proxy.localPort

    init {
        // HTTPS arrives as CONNECT and is tunnelled to the HttpsServer, keyed with standin.p12 beside this file.
        val password = "standin".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream("stubs/standin/standin.p12").use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        for (server in listOf(http, https)) {
            server.createContext("/", ::answer)
            server.start()
        }
        thread(isDaemon = true) { while (true) proxy.accept().let { thread(isDaemon = true) { tunnel(it) } } }
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val (status, answer) = when (exchange.requestHeaders.getFirst("x-acs-action")) {
            "AuthorizeFileUpload" -> 200 to """{"AccessKeyId":"standin","Bucket":"standin","Endpoint":"oss.localhost",
                "ObjectKey":"${keys.incrementAndGet()}","EncodedPolicy":"","Signature":"","UseAccelerate":false}"""
            "SegmentBody" -> segment(exchange.requestURI.rawQuery)
            else -> if (exchange.requestMethod == "POST") {
                val boundary = exchange.requestHeaders.getFirst("content-type").substringAfter("boundary=")
                files[String(formField(body, boundary, "key"))] = formField(body, boundary, "file")
                201 to "<PostResponse></PostResponse>"
            } else {
                files[exchange.requestURI.path.trim('/')]?.let { 200 to String(it, Charsets.ISO_8859_1) } ?: (404 to "")
            }
        }
        exchange.sendResponseHeaders(status, 0)
        exchange.responseBody.use { it.write(answer.toByteArray(Charsets.ISO_8859_1)) }
    }

    private fun segment(query: String): Pair<Int, String> {
        val imageUrl = URLDecoder.decode(query.substringAfter("ImageURL=").substringBefore('&'), "UTF-8")
        val key = imageUrl.substringAfterLast('/')
        files[key]?.let { ImageIO.read(it.inputStream()) }
            ?: return 400 to """{"Code":"InvalidFile.Content","Message":"The image is not valid."}"""
        return 200 to """{"Data":{"ImageURL":"http://localhost:${http.address.port}/$key"}}"""
    }

    /** The content of the multipart/form-data part [name]. */
    private fun formField(body: ByteArray, boundary: String, name: String): ByteArray {
        val text = String(body, Charsets.ISO_8859_1)
        val start = text.indexOf("\r\n\r\n", text.indexOf("name=\"$name\"")) + 4
        return text.substring(start, text.indexOf("\r\n--$boundary", start)).toByteArray(Charsets.ISO_8859_1)
    }

    /** Reads the request head, then joins the client to the HTTPS server (CONNECT) or to the HTTP server. */
    private fun tunnel(client: Socket): Unit = client.use {
        val input = client.getInputStream()
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
        val connect = head.startsWith("CONNECT")
        Socket(loopback, (if (connect) https else http).address.port).use { server ->
            if (connect) client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            else server.getOutputStream().write(head.toString().toByteArray(Charsets.ISO_8859_1))
            thread(isDaemon = true) { runCatching { input.copyTo(server.getOutputStream()); server.shutdownOutput() } }
            runCatching { server.getInputStream().copyTo(client.getOutputStream()) }
        }
    }
}
