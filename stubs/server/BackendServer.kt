/*
 * Stand-in for the app's backend (the server behind UserRestService, and the push service the chat sends
 * through), which can't be had here: a small working server on the JDK's HttpServer with Gson. Its data
 * lives in memory, seeded from seed.json beside it with what only a backend knows (categories, tutorials,
 * FAQ, avatar parts, plans, exercises, the chat's instructor); accounts, calendars, friends, posts and the
 * rest are made by using it. E-mails it would send (codes, new passwords) are kept in `mails` and printed.
 * It runs on its own (main) or in-process (tests, the start command). Premium is granted only for a purchase
 * that the billing or Stripe stand-in in this process completed, as a real backend asks the store.
 */
package stubs.server

import com.android.billingclient.api.BillingClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.stripe.android.Stripe
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: BackendServer.DEFAULT_PORT).start()
    println("Backend stand-in listening on ${server.baseUrl}")
}

class BackendServer(val port: Int = DEFAULT_PORT) {

    companion object {
        /** The port of the app's base-URL setting (api_base_url). */
        const val DEFAULT_PORT = 18080
        private const val STATUS_PENDING = 999
    }

    val baseUrl = "http://127.0.0.1:$port/api/"

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val seed: JsonObject = BackendServer::class.java.getResourceAsStream("/seed.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private var http: HttpServer? = null
    private var nextId = 1

    class User(
        val id: Int, val uid: String, var name: String, val email: String, var password: String,
        var verified: Boolean = false, var code: String? = null, var fcmToken: String = "",
        var isPremium: Boolean = false, var currentPlan: String? = null, var expiredDate: Long = 0,
        var avatarGender: Int = 0, val avatars: MutableMap<Int, JsonObject> = mutableMapOf()
    )

    class Day(
        val meal: MutableMap<String, Int?> = mutableMapOf("breakfast" to null, "lunch" to null, "dinner" to null, "side_meals" to null),
        var weight: String? = null, var water: String? = null, var menses: Int = 0, var noAction: Int? = null,
        val actions: MutableList<Action> = mutableListOf()
    )

    class Action(val id: Int, val name: String, var time: Int)

    class Comment(val id: Int, val userId: Int, var text: String, val createdAt: Long, var updatedAt: Long)

    /** A thread of the board or a photo of a ranking: they share ids, likes and comments. */
    class Post(
        val id: Int, val kind: String, val userId: Int, var content: String, var photo: String?,
        val days: Int, val createdAt: Long, var updatedAt: Long,
        val likes: MutableSet<Int> = mutableSetOf(), val comments: MutableList<Comment> = mutableListOf()
    )

    class Notice(val id: Int, val userId: Int, val title: String, val content: String, val sentAt: Long, var read: Int = 0)

    class Request(val from: Int, val to: Int, var confirm: Int = STATUS_PENDING)

    val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val days = mutableMapOf<Pair<Int, String>, Day>()
    val posts = mutableListOf<Post>()
    private val notices = mutableListOf<Notice>()
    private val requests = mutableListOf<Request>()
    private val friends = mutableSetOf<Pair<Int, Int>>()
    /** What the first user lets the second see of their calendar. */
    private val shares = mutableMapOf<Pair<Int, Int>, MutableMap<String, Int>>()
    private val files = mutableMapOf<String, ByteArray>()
    private val intents = mutableMapOf<String, Pair<Int, String>>()
    val mails = mutableListOf<Pair<String, String>>()
    val contacts = mutableListOf<Pair<Int, String>>()
    val pushes = mutableListOf<JsonObject>()

    @Synchronized
    fun start(): BackendServer {
        if (http == null) {
            http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/api/") { exchange -> handle(exchange) }
                executor = Executors.newCachedThreadPool()
                start()
            }
        }
        return this
    }

    /** The last code mailed to this address. */
    @Synchronized
    fun lastCode(email: String): String? = users.firstOrNull { it.email == email }?.code

    // ---- HTTP -------------------------------------------------------------------------------

    private class Call(val method: String, val path: List<String>, val query: Map<String, String>, val body: Map<String, String>,
                       val files: Map<String, ByteArray>, val json: JsonObject?, val user: User?, val authorization: String?)

    private class Answer(val status: Int, val body: ByteArray, val type: String)

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            val call = read(exchange)
            synchronized(this) { route(call) }
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, "Server error")
        }
        exchange.responseHeaders.add("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
        exchange.responseBody.use { it.write(answer.body) }
    }

    private fun read(exchange: HttpExchange): Call {
        val bytes = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val form = mutableMapOf<String, String>()
        val parts = mutableMapOf<String, ByteArray>()
        var json: JsonObject? = null
        when {
            type.startsWith("application/json") && bytes.isNotEmpty() -> json = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            type.startsWith("application/x-www-form-urlencoded") -> form.putAll(decode(String(bytes, Charsets.UTF_8)))
            type.startsWith("multipart/form-data") -> multipart(bytes, type.substringAfter("boundary=").trim('"'), form, parts)
        }
        json?.entrySet()?.forEach { (k, v) -> if (v.isJsonPrimitive) form[k] = v.asString }
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        val user = authorization?.removePrefix("Bearer ")?.let { token -> synchronized(this) { tokens[token]?.let { id -> users.first { it.id == id } } } }
        val path = exchange.requestURI.rawPath.removePrefix("/api/").split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        return Call(exchange.requestMethod, path, decode(exchange.requestURI.rawQuery ?: ""), form, parts, json, user, authorization)
    }

    private fun decode(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** Text parts go to form, file parts (with a filename) to files. */
    private fun multipart(bytes: ByteArray, boundary: String, form: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(bytes, Charsets.ISO_8859_1)
        for (chunk in text.split("--$boundary")) {
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = chunk.substring(0, headerEnd)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            if (headers.contains("filename=")) files[name] = content.toByteArray(Charsets.ISO_8859_1)
            else form[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }

    private fun json(status: Int, msg: String, data: Any? = null, code: Int = status): Answer {
        val body = JsonObject()
        body.addProperty("code", code)
        body.addProperty("msg", msg)
        body.addProperty("error_messages", if (code == 200) "" else msg)
        if (data != null) body.add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        return Answer(status, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    }

    private fun ok(data: Any? = null, msg: String = "Success") = json(200, msg, data)

    /** A refusal the app reads from the answer's code, sent as HTTP 200 as the app expects. */
    private fun refuse(code: Int, msg: String) = json(200, msg, code = code)

    private fun notFound(what: String) = json(404, "$what not found")

    // ---- Routes -----------------------------------------------------------------------------

    private fun route(c: Call): Answer {
        val p = c.path
        val open = when (p.firstOrNull()) {
            "login", "register", "verify", "files", "images" -> true
            "password" -> p.getOrNull(1) == "recover"
            "user" -> p.getOrNull(1) == "avatar"
            "fcm" -> true
            else -> false
        }
        if (!open && c.user == null) return json(401, "Unauthenticated")
        val me = c.user
        when {
            p.firstOrNull() == "images" -> return png(p.drop(1).joinToString("/"))
            p.firstOrNull() == "files" -> return files[p.getOrNull(1)]?.let { Answer(200, it, "image/jpeg") } ?: notFound("File")
            p.take(2) == listOf("user", "avatar") -> return png(p.drop(2).joinToString("/"))
        }
        val key = c.method + " " + p.joinToString("/") { if (it.all(Char::isDigit) || it == "all") "{}" else it }
        return when (key) {
            "POST login" -> login(c)
            "POST register" -> register(c)
            "POST verify" -> verify(c)
            "POST verify/resend" -> resend(c)
            "POST password/recover" -> recover(c)
            "POST password/change" -> changePassword(me!!, c)
            "POST user/fcm-token" -> { me!!.fcmToken = c.body["fcm_token"] ?: ""; ok() }
            "GET user" -> ok(profile(me!!))
            "GET notifications/unread" -> ok(notices.count { it.userId == me!!.id && it.read == 0 })
            "GET notifications" -> ok(page(notices.filter { it.userId == me!!.id }.sortedByDescending { it.id }.map(::notice), c))
            "POST notifications/{}/read" -> readNotice(me!!, p[1])
            "GET categories" -> ok(absolute(seed["categories"]))
            "GET tutorials" -> ok(page(absolute(seed["tutorials"]).asJsonArray.map { it.asJsonObject }
                .filter { it["category_id"].asInt == c.query["category_id"]?.toIntOrNull() }, c))
            "GET faqs" -> {
                val search = c.query["search"].orEmpty().lowercase()
                ok(page(seed["faqs"].asJsonArray.map { it.asJsonObject }.filter {
                    search.isEmpty() || it["question"].asString.lowercase().contains(search) || it["awnser"].asString.lowercase().contains(search)
                }, c))
            }
            "POST contact" -> {
                val content = c.body["content"].orEmpty()
                if (content.isBlank()) refuse(400, "The message is empty.") else { contacts.add(me!!.id to content); ok() }
            }
            "GET calendar" -> calendar(me!!, c)
            "POST calendar" -> setDay(me!!, c)
            "POST calendar/actions" -> saveAction(me!!, c)
            "POST calendar/actions/delete" -> {
                val day = day(me!!.id, c.body["date"].orEmpty())
                if (day.actions.removeIf { it.id.toString() == c.body["action_id"] }) ok() else notFound("Action")
            }
            "POST calendar/actions/delete-all" -> { day(me!!.id, c.body["date"].orEmpty()).actions.clear(); ok() }
            "GET exercises" -> ok(seed["exercises"])
            "GET avatar/attributes" -> ok(mapOf("gender_default" to me!!.avatarGender, "attributes" to listOf(avatar(me, 0), avatar(me, 1))))
            "GET avatar/bodies" -> ok(seed["avatar"].asJsonObject["bodies"])
            "POST avatar" -> setAvatar(me!!, c)
            "GET friends" -> ok(page(users.filter { isFriend(me!!.id, it.id) }.map { pairing(me!!, it) }, c))
            "GET friends/search" -> {
                val search = c.query["search"].orEmpty().trim().lowercase()
                ok(page(if (search.isEmpty()) emptyList() else users.filter {
                    it.id != me!!.id && it.verified && (it.name.lowercase().contains(search) || it.email.lowercase().contains(search) || it.uid.lowercase() == search)
                }.map { pairing(me!!, it) }, c))
            }
            "GET friends/requests" -> ok(page(requests.filter { it.to == me!!.id && it.confirm == STATUS_PENDING }.map { request ->
                pairing(me!!, users.first { it.id == request.from })
            }, c))
            "POST friends/request" -> sendRequest(me!!, c)
            "POST friends/confirm" -> confirm(me!!, c)
            "POST friends/cancel" -> {
                val other = users.firstOrNull { it.email == c.body["email"] } ?: return notFound("User")
                if (friends.remove(pair(me!!.id, other.id))) ok() else refuse(400, "You are not friends.")
            }
            "GET friends/setting" -> {
                val other = users.firstOrNull { it.email == c.query["email"] } ?: return notFound("User")
                if (!isFriend(me!!.id, other.id)) refuse(400, "You are not friends.") else ok(share(me.id, other.id))
            }
            "POST friends/setting" -> {
                val other = users.firstOrNull { it.email == c.body["email"] } ?: return notFound("User")
                val type = c.body["type"].orEmpty()
                val share = share(me!!.id, other.id)
                if (!isFriend(me.id, other.id) || type !in share) refuse(400, "Nothing to change.")
                else { share[type] = 1 - share.getValue(type); ok() }
            }
            "GET threads" -> threads(me!!, c)
            "GET threads/{}" -> posts.firstOrNull { it.id == p[1].toInt() && it.kind == "thread" }?.let { ok(post(me!!, it, true)) } ?: notFound("Thread")
            "POST threads" -> addPost(me!!, "thread", c)
            "POST threads/update" -> updateThread(me!!, c)
            "DELETE threads/{}" -> {
                val post = posts.firstOrNull { it.id == p[1].toInt() && it.kind == "thread" } ?: return notFound("Thread")
                if (post.userId != me!!.id) refuse(403, "Only the author can delete this thread.") else { posts.remove(post); ok() }
            }
            "POST photos" -> if (!me!!.isPremium) refuse(403, "Posting to the rankings is for premium members.")
                else if (c.body["type"] !in listOf("meal", "before_after")) refuse(400, "Unknown ranking.") else addPost(me, c.body["type"]!!, c)
            "GET rankings" -> rankings(me!!, c)
            "GET rankings/{}" -> posts.firstOrNull { it.id == p[1].toInt() && it.kind != "thread" }?.let { ok(post(me!!, it, true)) } ?: notFound("Photo")
            "POST likes" -> {
                val post = posts.firstOrNull { it.id.toString() == c.body["gallery_id"] } ?: return notFound("Post")
                if (!post.likes.remove(me!!.id)) post.likes.add(me.id)
                ok(mapOf("has_like" to post.likes.contains(me.id), "likes_count" to post.likes.size))
            }
            "POST comments" -> addComment(me!!, c)
            "PUT comments/{}" -> {
                val (post, comment) = comment(p[1].toInt()) ?: return notFound("Comment")
                val text = c.body["comment"].orEmpty()
                when {
                    comment.userId != me!!.id -> refuse(403, "Only the author can edit this comment.")
                    text.isBlank() -> refuse(400, "The comment is empty.")
                    else -> { comment.text = text; comment.updatedAt = now(); ok(comment(me, comment)) }
                }
            }
            "DELETE comments/{}" -> {
                val (post, comment) = comment(p[1].toInt()) ?: return notFound("Comment")
                if (comment.userId != me!!.id && post.userId != me.id) refuse(403, "You can't delete this comment.")
                else { post.comments.remove(comment); ok(mapOf("comment_id" to comment.id, "comments_count" to post.comments.size)) }
            }
            "POST chat/room" -> if (!me!!.isPremium) refuse(403, "Chat with the instructor is for premium members.") else {
                val instructor = seed["instructor"].asJsonObject
                ok(mapOf("createTime" to now().toString(), "updateTime" to now().toString(), "id_room" to "room-${me.uid}",
                    "fcm_tokens" to instructor["fcm_tokens"], "admin_avatar" to absolute(instructor["avatar"]).asString))
            }
            "POST fcm/send" -> push(c)
            "GET billing/plans" -> ok(seed["plans"])
            "POST stripe/secret" -> secret(me!!, c)
            "POST user/premium" -> premium(me!!, c)
            else -> notFound("Route")
        }
    }

    // ---- Accounts ---------------------------------------------------------------------------

    private fun now() = System.currentTimeMillis() / 1000

    private fun issueCode(user: User) {
        user.code = (100000 + (Math.random() * 900000).toInt()).toString()
        mail(user.email, "Your verification code is ${user.code}")
    }

    private fun mail(to: String, text: String) {
        mails.add(to to text)
        println("[backend] mail to $to: $text")
    }

    private fun login(c: Call): Answer {
        val user = users.firstOrNull { it.email == c.body["username"] }
        if (user == null || user.password != c.body["password"]) return json(401, "The e-mail or password is incorrect.")
        if (!user.verified) return refuse(422, "Your account is not verified yet. Enter the code sent to your e-mail.")
        c.body["fcm_token"]?.takeIf { it.isNotEmpty() }?.let { user.fcmToken = it }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return ok(mapOf("token_type" to "Bearer", "expires_in" to "31536000", "access_token" to token, "refresh_token" to UUID.randomUUID().toString()))
    }

    private fun register(c: Call): Answer {
        val name = c.body["name"].orEmpty().trim()
        val email = c.body["email"].orEmpty().trim()
        val password = c.body["password"].orEmpty()
        if (name.isEmpty() || !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) || password.length !in 6..32) {
            return refuse(400, "The name, e-mail or password is not valid.")
        }
        users.firstOrNull { it.email == email }?.let { user ->
            if (user.verified) return refuse(409, "This e-mail address is already registered.")
            user.name = name
            user.password = password
            issueCode(user)
            return refuse(422, "This e-mail address waits for verification. A new code has been sent.")
        }
        val id = nextId++
        val user = User(id, "PG%06d".format(id), name, email, password)
        val defaults = seed["avatar"].asJsonObject["attributes"].asJsonArray.map { it.asJsonObject }
        defaults.forEach { user.avatars[it["gender"].asInt] = it.deepCopy() }
        users.add(user)
        issueCode(user)
        notify(user.id, "Welcome", "Welcome, $name! Start by recording today in your calendar.")
        return ok()
    }

    private fun verify(c: Call): Answer {
        val user = users.firstOrNull { it.email == c.body["email"] } ?: return refuse(404, "No account uses this e-mail.")
        if (user.code == null || user.code != c.body["otp"]) return refuse(400, "The code is not correct.")
        user.verified = true
        user.code = null
        return ok()
    }

    private fun resend(c: Call): Answer {
        val user = users.firstOrNull { it.email == c.body["email"] } ?: return refuse(404, "No account uses this e-mail.")
        if (user.verified) return refuse(400, "This account is already verified.")
        issueCode(user)
        return ok()
    }

    private fun recover(c: Call): Answer {
        val user = users.firstOrNull { it.email == c.body["email"] } ?: return refuse(404, "No account uses this e-mail.")
        user.password = UUID.randomUUID().toString().take(10)
        mail(user.email, "Your new password is ${user.password}")
        return ok()
    }

    private fun changePassword(me: User, c: Call): Answer {
        val new = c.body["new_password"].orEmpty()
        return when {
            me.password != c.body["old_password"] -> refuse(400, "The current password is not correct.")
            new.length !in 6..32 -> refuse(400, "The new password must be 6 to 32 characters.")
            else -> { me.password = new; ok() }
        }
    }

    private fun avatarUrl(user: User): String {
        val a = avatar(user, user.avatarGender)
        return baseUrl + "user/avatar/" + listOf("gender", "body", "skin", "clothes", "hair_style", "hair_color").joinToString("_") { a[it].asString }
    }

    private fun avatar(user: User, gender: Int): JsonObject = user.avatars.getValue(gender)

    private fun profile(user: User) = mapOf(
        "id" to user.id, "u_id" to user.uid, "name" to user.name, "email" to user.email, "url_avatar" to avatarUrl(user),
        "url_body" to avatarUrl(user), "gender" to user.avatarGender, "is_premium" to user.isPremium,
        "current_plan" to user.currentPlan, "expired_date" to user.expiredDate
    )

    private fun setAvatar(me: User, c: Call): Answer {
        val gender = c.body["gender"]?.toIntOrNull() ?: return refuse(400, "The gender is missing.")
        val bodies = seed["avatar"].asJsonObject["bodies"].asJsonObject
        val chosen = JsonObject().apply { addProperty("gender", gender) }
        for (part in listOf("body", "skin", "clothes", "hair_style", "hair_color")) {
            val id = c.body[part]?.toIntOrNull()
            val item = bodies[part].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id && (!it.has("gender") || it["gender"].asInt == gender) }
                ?: return refuse(400, "Unknown $part.")
            if (item["is_premium"].asBoolean && !me.isPremium) return refuse(403, "This part is for premium members only.")
            chosen.addProperty(part, id)
        }
        me.avatars[gender] = chosen
        me.avatarGender = gender
        return ok()
    }

    // ---- Calendar ---------------------------------------------------------------------------

    private fun day(userId: Int, date: String) = days.getOrPut(userId to date) { Day() }

    private fun calendar(me: User, c: Call): Answer {
        val date = c.query["date"].orEmpty()
        val email = c.query["email"]
        val owner = if (email.isNullOrEmpty()) me else users.firstOrNull { it.email == email } ?: return notFound("User")
        if (owner !== me && !isFriend(me.id, owner.id)) return refuse(403, "This user is not your friend.")
        val show = if (owner === me) mapOf("meal" to 1, "action" to 1, "weight" to 1, "water" to 1, "menses" to 1) else share(owner.id, me.id)
        val day = days[owner.id to date] ?: Day()
        return ok(mapOf(
            "meal" to if (show["meal"] == 1) day.meal else emptyMap<String, Int?>(),
            "weight" to day.weight.takeIf { show["weight"] == 1 },
            "water" to day.water.takeIf { show["water"] == 1 },
            "menses" to if (show["menses"] == 1) day.menses else 0,
            "gender" to owner.avatarGender,
            "is_show_meal" to show["meal"], "is_show_action" to show["action"], "is_show_weight" to show["weight"],
            "is_show_water" to show["water"], "is_show_menses" to show["menses"],
            "no_action" to day.noAction.takeIf { show["action"] == 1 },
            "action" to if (show["action"] == 1) day.actions.map { mapOf("id" to it.id, "name" to it.name, "time" to it.time) } else emptyList()
        ))
    }

    private fun setDay(me: User, c: Call): Answer {
        val day = day(me.id, c.body["date"].orEmpty())
        val value = c.body["value"].orEmpty()
        when (val type = c.body["type"]) {
            "breakfast", "lunch", "dinner", "side_meals" -> day.meal[type] = value.toIntOrNull()?.takeIf { it in 0..1 } ?: return refuse(400, "Not a meal value.")
            "menses" -> day.menses = value.toIntOrNull()?.takeIf { it in 0..1 } ?: return refuse(400, "Not a menses value.")
            "action" -> if (day.actions.isEmpty()) day.noAction = if (value == "1") 1 else null else return refuse(400, "The day has actions.")
            "weight" -> if ((value.toFloatOrNull() ?: 0f) in 0.1f..500f) day.weight = value else return refuse(400, "Not a weight.")
            "water" -> if ((value.toFloatOrNull() ?: -1f) in 0f..20f) day.water = value else return refuse(400, "Not an amount of water.")
            else -> return refuse(400, "Unknown type.")
        }
        return ok()
    }

    /** With an action_id the action's minutes change; without, a new action is added. */
    private fun saveAction(me: User, c: Call): Answer {
        val minutes = c.body["value"]?.toIntOrNull()?.takeIf { it in 1..1439 } ?: return refuse(400, "Enter a time from 1 to 1439 minutes.")
        val day = day(me.id, c.body["date"].orEmpty())
        val actionId = c.body["action_id"].orEmpty()
        if (actionId.isNotEmpty()) {
            val action = day.actions.firstOrNull { it.id.toString() == actionId } ?: return notFound("Action")
            action.time = minutes
        } else {
            val name = c.body["name"].orEmpty().trim()
            if (name.isEmpty()) return refuse(400, "The action has no name.")
            day.actions.add(Action(nextId++, name, minutes))
            day.noAction = null
        }
        return ok()
    }

    // ---- Friends ----------------------------------------------------------------------------

    private fun pair(a: Int, b: Int) = if (a < b) a to b else b to a

    private fun isFriend(a: Int, b: Int) = friends.contains(pair(a, b))

    private fun share(owner: Int, viewer: Int) = shares.getOrPut(owner to viewer) {
        mutableMapOf("meal" to 1, "action" to 1, "weight" to 1, "water" to 1, "menses" to 1)
    }

    private fun pairing(me: User, other: User): Map<String, Any?> {
        val status = when {
            isFriend(me.id, other.id) -> "friend"
            requests.any { it.from == me.id && it.to == other.id && it.confirm == STATUS_PENDING } -> "sent"
            requests.any { it.from == other.id && it.to == me.id && it.confirm == STATUS_PENDING } -> "received"
            else -> "none"
        }
        return profile(other).minus(listOf("current_plan", "expired_date")) + ("status" to status)
    }

    private fun sendRequest(me: User, c: Call): Answer {
        val other = users.firstOrNull { it.email == c.body["email"] && it.verified } ?: return notFound("User")
        return when {
            other.id == me.id -> refuse(400, "You can't add yourself.")
            isFriend(me.id, other.id) -> refuse(400, "You are already friends.")
            requests.any { it.confirm == STATUS_PENDING && ((it.from == me.id && it.to == other.id) || (it.from == other.id && it.to == me.id)) } ->
                refuse(400, "A request between you is already waiting.")
            else -> {
                requests.add(Request(me.id, other.id))
                notify(other.id, "Friend request", "${me.name} wants to be your friend.")
                ok()
            }
        }
    }

    private fun confirm(me: User, c: Call): Answer {
        val other = users.firstOrNull { it.email == c.body["email"] } ?: return notFound("User")
        val request = requests.firstOrNull { it.from == other.id && it.to == me.id && it.confirm == STATUS_PENDING } ?: return notFound("Request")
        val answer = c.body["is_confirm"]?.toIntOrNull()?.takeIf { it in 0..1 } ?: return refuse(400, "Answer 1 or 0.")
        request.confirm = answer
        if (answer == 1) {
            friends.add(pair(me.id, other.id))
            notify(other.id, "Friend request accepted", "${me.name} accepted your friend request.")
        }
        return ok()
    }

    // ---- Notifications ----------------------------------------------------------------------

    private fun notify(userId: Int, title: String, content: String) {
        notices.add(Notice(nextId++, userId, title, content, now()))
    }

    private fun notice(n: Notice) = mapOf("id" to n.id, "title" to n.title, "content" to n.content, "sent_at" to n.sentAt.toString(), "read" to n.read)

    private fun readNotice(me: User, id: String): Answer {
        val mine = notices.filter { it.userId == me.id && (id == "all" || it.id.toString() == id) }
        if (mine.isEmpty() && id != "all") return notFound("Notification")
        mine.forEach { it.read = 1 }
        return ok(mine.map(::notice))
    }

    // ---- Threads, photos, likes, comments ---------------------------------------------------

    private fun upload(c: Call): String? {
        val bytes = c.files["file"]?.takeIf { it.isNotEmpty() } ?: return null
        val name = "${UUID.randomUUID()}.jpg"
        files[name] = bytes
        return name
    }

    private fun addPost(me: User, kind: String, c: Call): Answer {
        val content = c.body["content"].orEmpty()
        val photo = upload(c)
        var days = 0
        if (kind == "before_after") {
            days = c.body["days"]?.toIntOrNull()?.takeIf { it > 0 } ?: return refuse(400, "Enter a number of days above 0.")
        }
        if (kind == "thread" && content.isBlank() && photo == null) return refuse(400, "Write something or add a photo.")
        if (kind != "thread" && photo == null) return refuse(400, "The photo is missing.")
        posts.add(Post(nextId++, kind, me.id, content, photo, days, now(), now()))
        return ok()
    }

    private fun updateThread(me: User, c: Call): Answer {
        val post = posts.firstOrNull { it.id.toString() == c.body["id"] && it.kind == "thread" } ?: return notFound("Thread")
        if (post.userId != me.id) return refuse(403, "Only the author can edit this thread.")
        post.content = c.body["content"].orEmpty()
        val photo = upload(c)
        if (photo != null) post.photo = photo else if (c.body["is_delete_photo"] == "1") post.photo = null
        post.updatedAt = now()
        return ok()
    }

    private fun comment(id: Int): Pair<Post, Comment>? {
        for (post in posts) post.comments.firstOrNull { it.id == id }?.let { return post to it }
        return null
    }

    private fun addComment(me: User, c: Call): Answer {
        val post = posts.firstOrNull { it.id.toString() == c.body["gallery_id"] } ?: return notFound("Post")
        val text = c.body["comment"].orEmpty()
        if (text.isBlank()) return refuse(400, "The comment is empty.")
        post.comments.add(Comment(nextId++, me.id, text, now(), now()))
        if (post.kind == "thread") post.updatedAt = now()
        if (post.userId != me.id) notify(post.userId, "New comment", "${me.name} commented on your post.")
        return ok()
    }

    private fun comment(viewer: User, comment: Comment): Map<String, Any?> {
        val author = users.first { it.id == comment.userId }
        return mapOf("id" to comment.id, "u_id" to author.uid, "user_id" to author.id, "user_name" to author.name,
            "is_premium" to if (author.isPremium) 1 else 0, "url_avatar" to avatarUrl(author), "comment" to comment.text,
            "created_at" to comment.createdAt.toString(), "updated_at" to comment.updatedAt.toString(), "has_comment" to (author.id == viewer.id))
    }

    private fun post(viewer: User, post: Post, withComments: Boolean, orderBy: String? = null): Map<String, Any?> {
        val author = users.first { it.id == post.userId }
        val photo = post.photo?.let { baseUrl + "files/" + it }
        val fields = mutableMapOf<String, Any?>(
            "id" to post.id, "u_id" to author.uid, "user_id" to author.id, "is_premium" to if (author.isPremium) 1 else 0,
            "user_name" to author.name, "url_avatar" to avatarUrl(author), "url_photo" to photo, "url_thumbnail" to photo,
            "content" to post.content, "created_at" to post.createdAt.toString(), "updated_at" to post.updatedAt.toString(),
            "likes_count" to post.likes.size, "comments_count" to post.comments.size, "has_like" to post.likes.contains(viewer.id),
            "days" to post.days, "type" to post.kind
        )
        if (orderBy != null) fields["order_by"] = orderBy
        if (withComments) fields["comments"] = post.comments.map { comment(viewer, it) }
        return fields
    }

    private fun threads(me: User, c: Call): Answer {
        val search = c.query["search"].orEmpty().trim().lowercase()
        val found = posts.filter { it.kind == "thread" && (search.isEmpty() || it.content.lowercase().contains(search)) }
        val sorted = when (c.query["order_by"]) {
            "likes_count" -> found.sortedByDescending { it.likes.size }
            "created_at" -> found.sortedByDescending { it.createdAt * 100000 + it.id }
            else -> found.sortedByDescending { it.updatedAt * 100000 + it.id }
        }
        return ok(page(sorted.map { post(me, it, false) }, c))
    }

    private fun rankings(me: User, c: Call): Answer {
        val type = c.query["type"] ?: "meal"
        val orderBy = if (c.query["order_by"] == "created_at") "created_at" else "likes_count"
        val found = posts.filter { it.kind == type }
        val ascending = found.sortedWith(if (orderBy == "created_at") compareBy({ it.createdAt }, { it.id }) else compareBy({ it.likes.size }, { it.id }))
        val sorted = if (c.query["sort_by"] == "asc") ascending else ascending.reversed()
        return ok(page(sorted.map { post(me, it, false, orderBy) }, c))
    }

    // ---- Premium, Stripe, push --------------------------------------------------------------

    private fun plan(sku: String?) = seed["plans"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["sku"].asString == sku }

    private fun secret(me: User, c: Call): Answer {
        val plan = plan(c.body["description"]) ?: return refuse(400, "Unknown plan.")
        val prices = plan["prices"].asJsonObject.entrySet().map { it.value.asJsonObject }
        val price = prices.firstOrNull { it["currency"].asString == c.body["currency"] } ?: return refuse(400, "Unknown currency.")
        val units = price["priceMicros"].asLong / 1_000_000.0
        val expected = if (price["currency"].asString in listOf("JPY", "VND")) units.toInt() else Math.round(units * 100).toInt()
        if (c.body["amount"]?.toIntOrNull() != expected) return refuse(400, "The amount does not match the plan.")
        val id = "pi_${UUID.randomUUID().toString().replace("-", "").take(16)}"
        intents[id] = me.id to plan["sku"].asString
        return ok("${id}_secret_${UUID.randomUUID().toString().replace("-", "").take(16)}")
    }

    private fun premium(me: User, c: Call): Answer {
        val sku = when (c.body["type"]) {
            "google" -> {
                val content = runCatching { JsonParser.parseString(c.body["content"]).asJsonObject }.getOrNull()
                BillingClient.purchasedSku(content?.get("purchase_token")?.asString)?.takeIf { it == content?.get("sku")?.asString }
            }
            "stripe" -> intents.remove(c.body["content"])?.takeIf { it.first == me.id && Stripe.hasSucceeded(c.body["content"]) }?.second
            else -> null
        }
        val plan = plan(sku) ?: return refuse(400, "The payment could not be confirmed.")
        me.isPremium = true
        me.currentPlan = plan["listings"].asJsonObject["en-GB"].asJsonObject["title"].asString
        me.expiredDate = System.currentTimeMillis() + plan["period_days"].asLong * 24 * 3600 * 1000
        return ok(profile(me))
    }

    /** The push send: the server key must match; each token the service knows is a delivery. */
    private fun push(c: Call): Answer {
        if (c.authorization != "key=" + seed["server_key"].asString) return json(401, "Unauthorized")
        val request = c.json ?: return json(400, "No message")
        pushes.add(request)
        // Unlike FCM, nothing is delivered: the request is only kept in pushes, and a token counts
        // as known when a user here or the seed's instructor has it.
        val known = users.map { it.fcmToken }.filter { it.isNotEmpty() } + seed["instructor"].asJsonObject["fcm_tokens"].asJsonArray.map { it.asString }
        // Only registration_ids is read, so a message addressed by "to", which FCM also accepts,
        // gets an empty results list and a success count of 0.
        val results = request["registration_ids"]?.asJsonArray?.map { token ->
            if (token.asString in known) mapOf("message_id" to "msg-${nextId++}") else mapOf("error" to "NotRegistered")
        }.orEmpty()
        val success = results.count { it.containsKey("message_id") }
        val body = mapOf("multicast_id" to nextId++, "success" to success, "failure" to results.size - success, "canonical_ids" to 0, "results" to results)
        return Answer(200, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    }

    // ---- Paging and images ------------------------------------------------------------------

    /** The seed names its pictures by path ("images/..."): answers carry them as full URLs. */
    private fun absolute(element: JsonElement): JsonElement = when {
        element.isJsonObject -> JsonObject().also { copy -> element.asJsonObject.entrySet().forEach { (k, v) -> copy.add(k, absolute(v)) } }
        element.isJsonArray -> com.google.gson.JsonArray().also { copy -> element.asJsonArray.forEach { copy.add(absolute(it)) } }
        element.isJsonPrimitive && element.asJsonPrimitive.isString && element.asString.startsWith("images/") -> com.google.gson.JsonPrimitive(baseUrl + element.asString)
        else -> element
    }

    private fun page(items: List<Any>, c: Call): Map<String, Any> {
        val limit = c.query["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val last = maxOf(1, (items.size + limit - 1) / limit)
        val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return mapOf("current_page" to page, "last_page" to last, "count" to items.size, "total" to items.size,
            "results" to items.drop((page - 1) * limit).take(limit))
    }

    /** A plain placeholder picture: one colour, chosen by the name, 64 by 64. */
    private fun png(name: String): Answer {
        val size = 64
        val rgb = name.hashCode().let { intArrayOf(0x60 + (it and 0x7F), 0x60 + (it shr 8 and 0x7F), 0x60 + (it shr 16 and 0x7F)) }
        val raw = ByteArrayOutputStream()
        repeat(size) {
            raw.write(0)
            repeat(size) { rgb.forEach(raw::write) }
        }
        val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
        val compressed = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer))
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
            val typed = type.toByteArray() + data
            out.write(typed)
            out.write(java.nio.ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
        }
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", compressed.toByteArray())
        chunk("IEND", ByteArray(0))
        return Answer(200, out.toByteArray(), "image/png")
    }
}
