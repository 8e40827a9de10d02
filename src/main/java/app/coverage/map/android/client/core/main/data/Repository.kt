/*
 * Talks to the coverage API through blocking HTTP calls: it builds city and tile URLs on a base
 * read fresh for each call, fetches the bytes and turns the city reply into items. Both public
 * calls block, so they belong off the main thread.
 */
package app.coverage.map.android.client.core.main.data

import android.content.Context
import app.coverage.model.NetworkFilterSettings
import app.coverage.model.Request
import app.coverage.model.SearchResultItem
import meteor.test.and.grade.internet.connection.speed.R
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The coverage API client. Its base URL is the "api_url" setting of the "coverage" preferences,
 * by default [R.string.coverage_api_url]. A failing or unreachable server gives no cities and no tile.
 */
class Repository(private val context: Context) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    fun cities(request: Request): List<SearchResultItem> {
        // Lists are joined by commas, so operators ["A", "B"] are sent as operators=A,B; an empty
        // list sends an empty value.
        val url = baseUrl().newBuilder().addPathSegment("cities")
            .addQueryParameter("north", request.north.toString())
            .addQueryParameter("west", request.west.toString())
            .addQueryParameter("south", request.south.toString())
            .addQueryParameter("east", request.east.toString())
            .addQueryParameter("zoom", request.zoom.toString())
            .addQueryParameter("operators", request.operators.joinToString(","))
            .addQueryParameter("networkTypes", request.networkTypes.joinToString(","))
            .build()
        val body = fetch(url) ?: return emptyList()
        return try {
            // A missing key or a wrong type throws JSONException, which drops the whole list, not
            // only the bad entry.
            val array = JSONArray(String(body))
            (0 until array.length()).map { i ->
                array.getJSONObject(i).run { SearchResultItem(getString("name"), getDouble("latitude"), getDouble("longitude")) }
            }
        } catch (e: JSONException) {
            emptyList()
        }
    }

    fun tile(x: Int, y: Int, zoom: Int, settings: NetworkFilterSettings): ByteArray? {
        // For zoom 12, x 2047 and y 1362 the path ends in tiles/12/2047/1362.png; types are
        // lowercased, so [2G, 4G] becomes types=2g,4g.
        val url = baseUrl().newBuilder()
            .addPathSegments("tiles/$zoom/$x/$y.png")
            .addQueryParameter("operator", settings.operatorName)
            .addQueryParameter("types", settings.networkTypes.joinToString(",").lowercase())
            .build()
        return fetch(url)
    }

    /**
     * The stored value must be a well-formed http or https URL, since HttpUrl.get rejects anything
     * else.
     */
    private fun baseUrl(): HttpUrl = HttpUrl.get(
        context.getSharedPreferences("coverage", Context.MODE_PRIVATE)
            .getString("api_url", null) ?: context.getString(R.string.coverage_api_url)
    )

    private fun fetch(url: HttpUrl): ByteArray? = try {
        // use closes the response on every path; a non-2xx status or a missing body gives null, as
        // an I/O error does.
        client.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body()?.bytes() else null
        }
    } catch (e: IOException) {
        null
    }
}
