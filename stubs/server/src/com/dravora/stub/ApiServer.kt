// Stand-in for the app's web API, which cannot be had here. It listens on 127.0.0.1 only, answers
// the form POSTs that the app makes to <base>/android/aol from its data file (server-data.json),
// keeps what the app sends (votes, likes, comments, error reports, suggestions, notification
// actions), and serves the books under <base>/upload/book/. Where it has nothing to give it sets
// the reply's error flag. Start it alone with: main [port].
package com.dravora.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

class ApiServer(port: Int = 0) {
    val data: JsonObject = JsonParser().parse(InputStreamReader(resource("server-data.json"), Charsets.UTF_8)).asJsonObject

    /** Every request's fields, in arrival order. */
    val received = CopyOnWriteArrayList<Map<String, String>>()

    /** Error reports and suggestions (getERR), and notification actions. */
    val reports = CopyOnWriteArrayList<Map<String, String>>()

    /** While held, replies wait: a caller can let a screen draw its first frame before they arrive. */
    @Volatile
    var held = CountDownLatch(0)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The base address; the app's setting "dravora.host" takes it. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/android/aol") { answer(it) }
        server.createContext("/upload/book/") { book(it) }
        server.createContext("/reports") { send(it, 200, Gson().toJson(reports)) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun resource(name: String) = ApiServer::class.java.getResourceAsStream("/$name")
            ?: throw IllegalStateException("$name is not on the class path")

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = body.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        received.add(form)
        held.await()
        val reply: JsonElement? = try {
            reply(form)
        } catch (e: RuntimeException) {
            null
        }
        if (reply == null) {
            send(exchange, 404, """{"H":true}""")
        } else {
            send(exchange, 200, reply.toString())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun book(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast("/")
        val stream = ApiServer::class.java.getResourceAsStream("/$name")
        if (stream == null) {
            send(exchange, 404, "")
            return
        }
        val bytes = stream.readBytes()
        exchange.responseHeaders.add("Content-Type", "application/pdf")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The reply for one request, or null where a single object has nothing to give (sent as 404). */
    private fun reply(f: Map<String, String>): JsonElement? {
        val link = f["link"] ?: ""
        return when (f["yer"]) {
            "k2" -> categories()
            "d4" -> flagged(lessons(link))
            "l2" -> flagged(list("tests").filter { it.str("lesson") == link && (it.int("date") == 997) == (f["unite"] == "true") }.map { test(it) })
            "dravora_s22y" -> questions(link)
            "x222" -> units(link)
            "z" -> flagged(list("test_dates").map { obj("A" to it["id"], "B" to it["name"], "C" to it["sort"]) })
            "b" -> flagged(newsPage(link.toInt()))
            "b_2" -> flagged(list("news").filter { it.int("id") > link.toInt() }.sortedByDescending { it.int("id") }.map { news(it) })
            "b_i_2" -> flagged(listOfNotNull(find("news", "link", link)?.let { newsContent(it) }))
            "o" -> vote(find("news", "link", link), "reactions", f["oy"]!!.toInt())
            "n_i" -> vote(find("comments", "id", link), if (f["oy"] == "0") "likes" else "dislikes", -1)
            "c" -> flagged(comments(link.toInt()))
            "c_a" -> flagged(listOfNotNull(addComment(link.toInt(), f["name"] ?: "", f["text"] ?: "", f["bro"] ?: "0")))
            "nooo" -> flagged(list("notifications").filter { it.int("id") > (link.toIntOrNull() ?: 0) }.map { notification(it) })
            "err_code", "oneri_code", "noti_action" -> keep(f)
            "deneme2" -> lookup(f["yerx"], link)
            else -> array(listOf(obj("H" to true)))
        }
    }

    private fun lookup(kind: String?, link: String): JsonElement? = when (kind) {
        "qr" -> data["qr"].asJsonObject[link]?.let { code -> find("tests", "link", code.asString) }?.let { test(it) }
        "lessons" -> find("lessons", "link", link)?.let {
            array(listOf(obj("C" to it["category"], "A" to array(listOf(lesson(it))), "B" to array(listOf(categories()[0])))))
        }
        "newx" -> find("news", "link", link)?.let { array(listOf(news(it))) }
        "test" -> testLookup(link.split("|"))
        else -> null
    }

    /** A test link (its last "-" part) with the lesson's and category's data where they are asked for. */
    private fun testLookup(parts: List<String>): JsonElement? {
        val test = find("tests", "link", parts[0].substringAfterLast("-")) ?: return null
        val lesson = find("lessons", "link", test.str("lesson")) ?: return null
        val reply = obj("A" to array(list("tests").filter { it.str("lesson") == lesson.str("link") && it.int("date") != 997 }.map { test(it) }),
                "D" to lesson["category"])
        // the app takes the first lesson as the test's own
        if ("lessons" in parts) reply.add("B", array(lessons(lesson.str("category")).sortedByDescending { it["B"] == lesson["link"] }))
        if ("category" in parts) reply.add("C", array(listOf(categories()[0])))
        return array(listOf(reply))
    }

    private fun categories(): JsonArray {
        val all = list("categories")
        if (all.isEmpty()) return array(listOf(obj("_ERROR" to true)))
        fun group(g: Int) = array(all.filter { it.int("group") == g }.map { obj("A" to it["name"], "B" to it["icon"], "C" to it["link"]) })
        return array(listOf(obj("A" to group(0), "B" to group(1))))
    }

    private fun lessons(category: String) = list("lessons").filter { it.str("category") == category }.map { lesson(it) }

    private fun lesson(it: JsonObject): JsonObject {
        val book = it["book"]
        val g = if (book == null || book.isJsonNull) obj("A" to 0, "H" to true) else book.asJsonObject.let {
            obj("A" to it["id"], "B" to it["name"], "C" to it["info"], "D" to url + "upload/book/" + it.str("file"), "F" to it["size"])
        }
        return obj("A" to it["name"], "B" to it["link"], "C" to it["ok"], "D" to it["f_ok"], "E" to it["t_ok"], "F" to it["unite_ok"], "G" to g)
    }

    private fun test(it: JsonObject) = obj("A" to it["link"], "B" to it["date"], "C" to it["name"], "D" to it["count"])

    private fun questions(link: String): JsonElement? {
        find("tests", "link", link) ?: return null
        val questions = list("questions").mapIndexed { i, q ->
            obj("A" to i + 1, "B" to q["name"], "C" to "", "D" to q["right"],
                    "E" to array(q["answers"].asJsonArray.map { obj("A" to it, "B" to "") }))
        }
        val reply = obj("A" to array(questions))
        data["social"].asJsonObject[link]?.let { s -> reply.add("B", array(s.asJsonArray.map { it.asJsonObject }.map { obj("A" to it["name"], "B" to it["tip"]) })) }
        return reply
    }

    private fun units(link: String): JsonElement {
        val units = data["units"].asJsonObject[link]?.asJsonObject ?: return obj("H" to true)
        return obj("A" to array(units["units"].asJsonArray.map { u -> obj("A" to array(u.asJsonArray.map { obj("A" to it) })) }),
                "B" to array(units["summary"].asJsonArray.map { obj("A" to it) }))
    }

    /** The first page for 9999, else the page of items older than the id, newest first. */
    private fun newsPage(id: Int) = list("news").filter { it.int("id") < id }
            .sortedByDescending { it.int("id") }.take(data["news_page"].asInt).map { news(it) }

    private fun news(it: JsonObject) = obj("A" to it["id"], "B" to it["name"], "C" to it["icon"], "D" to it["link"], "E" to it["comment_ok"], "F" to it["time"])

    private fun newsContent(it: JsonObject) = obj("A" to it["content"], "B" to it["content2"],
            "C" to array(it["reactions"].asJsonArray.map { obj("A" to it) }))

    /** Raises a count by one: the index'th of an array, or a plain number where index is -1. */
    private fun vote(item: JsonObject?, key: String, index: Int): JsonElement {
        if (item == null) return array(listOf(obj("K" to false)))
        synchronized(this) {
            if (index < 0) {
                item.addProperty(key, item.int(key) + 1)
            } else {
                val counts = item[key].asJsonArray
                counts.set(index, JsonPrimitive(counts[index].asInt + 1))
            }
        }
        return array(listOf(obj("K" to true)))
    }

    /** A news item's comments: each root, newest first, followed by its replies in depth order. */
    private fun comments(news: Int): List<JsonObject> {
        val all = list("comments").filter { it.int("news") == news }
        val out = ArrayList<JsonObject>()
        fun walk(parent: Int, depth: Int) {
            for (c in all.filter { it.int("parent") == parent }.sortedByDescending { it.int("id") }) {
                out.add(comment(c, depth))
                walk(c.int("id"), depth + 1)
            }
        }
        walk(0, 0)
        return out
    }

    private fun depth(id: Int): Int = find("comments", "id", id.toString())?.let { if (it.int("parent") == 0) 0 else depth(it.int("parent")) + 1 } ?: 0

    private fun comment(it: JsonObject, depth: Int) = obj("A" to it["id"].asString, "B" to it["name"], "C" to "", "D" to it["text"],
            "E" to it["dislikes"], "F" to it["likes"], "G" to it["parent"].asString, "Y" to depth)

    private fun addComment(news: Int, name: String, text: String, bro: String): JsonObject? {
        find("news", "id", news.toString()) ?: return null
        val parent = bro.toIntOrNull() ?: 0
        val c = synchronized(this) {
            val all = data["comments"].asJsonArray
            val id = all.maxOfOrNull { it.asJsonObject.int("id") }?.plus(1) ?: 1
            obj("id" to id, "news" to news, "name" to name, "text" to text, "dislikes" to 0, "likes" to 0, "parent" to parent).also { all.add(it) }
        }
        return comment(c, if (parent == 0) 0 else depth(parent) + 1)
    }

    private fun notification(it: JsonObject) = obj("A" to it["id"].asString, "B" to it["title"], "C" to it["info"], "D" to it["img"],
            "E" to it["link"], "F" to it["other"], "G" to it["kind"], "T" to it["date"].asString)

    private fun keep(f: Map<String, String>): JsonElement {
        reports.add(f)
        return array(listOf(obj("K" to true)))
    }

    private fun flagged(items: List<JsonObject>) = if (items.isEmpty()) array(listOf(obj("H" to true))) else array(items)

    private fun list(key: String) = data[key].asJsonArray.map { it.asJsonObject }

    private fun find(key: String, field: String, value: String) = list(key).firstOrNull { it[field].asString == value }

    private fun JsonObject.str(key: String) = this[key].asString

    private fun JsonObject.int(key: String) = this[key].asInt

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) when (v) {
            is JsonElement -> add(k, v)
            is String -> addProperty(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(args.getOrNull(0)?.toInt() ?: 8080).start()
            println("API stand-in at " + server.url + "android/aol (run the app with -Ddravora.host=" + server.url + ")")
        }
    }
}
