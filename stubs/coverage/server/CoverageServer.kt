// Stand-in for the coverage API server, which can't be had here: a small HTTP server on this machine's
// loopback. GET /cities?north=&west=&south=&east= answers the cities of cities.csv inside that box as a JSON
// array; GET /tiles/{zoom}/{x}/{y}.png?types=2g,4g,5g answers a plain 256x256 PNG whose colour tells the
// requested network types apart (2G red, 4G green, 5G blue, mixed when several), 404 with no type.
// It keeps the paths and queries it was asked for in [requests].
package coverage.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class CoverageServer(port: Int = 0, citiesFile: File = File("stubs/coverage/server/cities.csv")) {

    private class City(val name: String, val latitude: Double, val longitude: Double)

    private val cities = citiesFile.readLines().drop(1).filter { it.isNotBlank() }.map { line ->
        line.split(',').let { City(it[0], it[1].toDouble(), it[2].toDouble()) }
    }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val requests = CopyOnWriteArrayList<String>()
    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/cities") { exchange -> answer(exchange) { cities(query(exchange)) } }
        server.createContext("/tiles/") { exchange -> answer(exchange) { tile(exchange.requestURI.path, query(exchange)) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, body: () -> ByteArray?) = exchange.use {
        requests.add(it.requestURI.toString())
        val bytes = try {
            body()
        } catch (e: RuntimeException) {
            null
        }
        it.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        bytes?.let { data -> it.responseBody.write(data) }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun cities(query: Map<String, String>): ByteArray {
        val (north, west, south, east) = listOf("north", "west", "south", "east").map { query.getValue(it).toDouble() }
        return cities.filter { it.latitude in south..north && it.longitude in west..east }
            .joinToString(",", "[", "]") {
                "{\"name\":\"${it.name.replace("\\", "\\\\").replace("\"", "\\\"")}\",\"latitude\":${it.latitude},\"longitude\":${it.longitude}}"
            }.toByteArray()
    }

    private fun tile(path: String, query: Map<String, String>): ByteArray? {
        val (zoom, x, y) = path.removePrefix("/tiles/").removeSuffix(".png").split('/').map { it.toInt() }
        val types = query["types"].orEmpty().split(',')
        if (zoom !in 0..21 || x !in 0 until (1 shl zoom) || y !in 0 until (1 shl zoom) || types.none { it in TYPES }) return null
        val image = BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            color = Color(if ("2g" in types) 0xC0 else 0, if ("4g" in types) 0xA0 else 0, if ("5g" in types) 0xC0 else 0, 0x80)
            fillRect(0, 0, TILE, TILE)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private companion object {
        const val TILE = 256
        val TYPES = setOf("2g", "4g", "5g")
    }
}
