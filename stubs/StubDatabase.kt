/*
 * Stand-in of the Supabase backend for tests and local runs, not the real service.
 * This part is its database as PostgREST shows it: the app's tables as rows of JSON kept in
 * memory, the views message_full_info and invitation_with_names computed from those tables when
 * they are read, the part of PostgREST's query language the app uses, and the RPC functions the
 * app calls. SupabaseStub serves it over HTTP and guards it with one lock.
 */
package stubs

import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** An error answer: HTTP [status] with the JSON [body] that Supabase sends for it. */
class StubHttpException(val status: Int, val body: JsonObject) : RuntimeException(body.toString())

/** A PostgREST error body. */
internal fun restError(status: Int, code: String, message: String) = StubHttpException(status, buildJsonObject {
    put("code", code)
    put("details", JsonNull)
    put("hint", JsonNull)
    put("message", message)
})

/** The tables and the columns each one's upsert merges on (a table's primary key). */
private val TABLE_KEYS: Map<String, List<String>> = listOf(
    "profiles", "relations", "preference", "oath_ledger", "version", "task", "task_template", "rules",
    "rule_template", "punishment", "punishment_template", "template_category", "message", "pairing_invites",
    "profile_attachment", "message_attachment", "rule_attachments", "rule_template_attachment",
    "task_template_attachment", "task_assignment_attachment", "task_proof_attachment",
    "punishment_template_attachment", "punishment_assignment_attachment", "punishment_proof_attachment",
).associateWith { listOf("id") } + mapOf(
    "device_token" to listOf("device_id"),
    "capability" to listOf("profile_id"),
    "profile_balance" to listOf("profile_id"),
    "message_sender" to listOf("message_id", "sender_id"),
    "message_recipient" to listOf("message_id", "recipient_id"),
    "blocked_user" to listOf("blocker_id", "blocked_id"),
)

/** Foreign keys with ON DELETE CASCADE: deleting a parent row deletes the rows that point at it. */
private val CASCADES: Map<String, List<String>> = mapOf(
    "profiles.id" to listOf(
        "relations.active_id", "relations.passive_id", "preference.id", "device_token.user_id",
        "capability.profile_id", "profile_balance.profile_id", "oath_ledger.profile_id",
        "pairing_invites.sender_id", "pairing_invites.recipient_id", "blocked_user.blocker_id",
        "blocked_user.blocked_id", "template_category.owner_id", "rule_template.owner_id",
        "task_template.owner_id", "punishment_template.owner_id", "profile_attachment.profile_id",
    ),
    "relations.id" to listOf("rules.relation_id", "task.relation_id", "punishment.relation_id"),
    "message.id" to listOf("message_sender.message_id", "message_recipient.message_id", "message_attachment.message_id"),
)

/** The table of the object a send_<type>_message names, by type. */
private val OBJECT_TABLES = mapOf("rule" to "rules", "task" to "task", "punishment" to "punishment", "relation" to "relations")

/** A pairing code is four digits, as RedeemCodeScreen takes it and EdictaCodeDisplay shows it ("----"). */
private const val CODE_CHARS = "0123456789"
private const val CODE_LENGTH = 4

/** How long a granted oath counts towards the balance. */
private const val OATH_VALID_DAYS = 30L

/** A row predicate in SQL's three-valued logic: null is "unknown" and selects nothing. */
private typealias Pred = (JsonObject) -> Boolean?

internal class StubDatabase(versionRow: JsonObject) {
    private val tables = TABLE_KEYS.keys.associateWithTo(LinkedHashMap()) { mutableListOf<JsonObject>() }
    private val linkInvites = HashMap<String, LinkInvite>()
    private val random = SecureRandom()

    private class LinkInvite(val creatorId: String, val expiresAt: Instant, var used: Boolean = false)

    init {
        tables.getValue("version") += versionRow
    }

    /** Every row of [table] or view, unfiltered. */
    fun rows(table: String): List<JsonObject> = source(table)

    /** GET: the rows the filters select, ordered, paged and projected as [params] ask. */
    fun select(table: String, params: List<Pair<String, String>>): List<JsonObject> {
        val q = Query(params)
        var rows = source(table).filter { q.where(it) == true }
        q.order?.let { rows = rows.sortedWith(it) }
        return rows.drop(q.offset).take(q.limit ?: Int.MAX_VALUE).map(q::project)
    }

    /**
     * POST: inserts one object or an array of them. With resolution=merge-duplicates a row whose
     * key (the table's, or on_conflict's) is already there gets the posted columns instead;
     * otherwise the insert fails with 409.
     */
    fun insert(table: String, body: JsonElement, params: List<Pair<String, String>>, prefer: Set<String>): List<JsonObject> {
        val rows = writable(table)
        val q = Query(params)
        val items = when (body) {
            is JsonObject -> listOf(body)
            is JsonArray -> body.map { it as? JsonObject ?: throw restError(400, "PGRST102", "All object keys must match") }
            else -> throw restError(400, "PGRST102", "Empty or invalid json")
        }
        // As in PostgREST, every row of a bulk insert carries the union of the posted columns.
        val columns = items.flatMap { it.keys }.toSet()
        val key = q.onConflict ?: TABLE_KEYS.getValue(table)
        return items.map { item ->
            val posted = JsonObject(columns.associateWith { item[it] ?: JsonNull })
            val row = withDefaults(table, posted)
            val at = rows.indexOfFirst { old -> key.all { k -> same(old[k], row[k]) } }
            when {
                at < 0 -> row.also { rows += it }
                "resolution=merge-duplicates" in prefer -> JsonObject(rows[at] + posted).also { rows[at] = it }
                else -> throw restError(409, "23505", "duplicate key value violates unique constraint \"${table}_pkey\"")
            }
        }.map(q::project)
    }

    /** PATCH: sets the body's columns on every row the filters select. */
    fun update(table: String, body: JsonElement, params: List<Pair<String, String>>): List<JsonObject> {
        val rows = writable(table)
        val q = Query(params)
        val set = body as? JsonObject ?: throw restError(400, "PGRST102", "Empty or invalid json")
        val changed = mutableListOf<JsonObject>()
        for (i in rows.indices) if (q.where(rows[i]) == true) {
            rows[i] = JsonObject(rows[i] + set)
            changed += rows[i]
        }
        return changed.map(q::project)
    }

    /** DELETE: removes every row the filters select, and the rows that cascade from them. */
    fun delete(table: String, params: List<Pair<String, String>>): List<JsonObject> {
        val q = Query(params)
        val doomed = writable(table).filter { q.where(it) == true }
        remove(table, doomed)
        return doomed.map(q::project)
    }

    /**
     * POST /rest/v1/rpc/[name] called by the user [caller]. A function returning text answers a
     * String (sent as bare text), any other one a JSON value.
     */
    fun rpc(name: String, args: JsonObject, caller: String): Any = when {
        name == "create_link_invite" -> createLinkInvite(args, caller)
        name == "redeem_link_invite" -> redeemLinkInvite(args, caller)
        name == "grant_oath" -> JsonPrimitive(grantOath(args))
        name == "auto_accept_expired_relation_termination_requests" -> JsonPrimitive(autoAcceptTerminations())
        name == "set_expired_tasks_to_failed" -> JsonPrimitive(setExpiredTasksToFailed(args))
        name.startsWith("send_") && name.endsWith("_message") ->
            JsonPrimitive(sendMessage(name.removePrefix("send_").removeSuffix("_message"), args, caller))
        else -> throw restError(404, "PGRST202", "Could not find the function public.$name")
    }

    // ----- RPC functions -----

    /** A code of [CODE_LENGTH] digits that [redeemLinkInvite] accepts once within ttl_minutes. */
    private fun createLinkInvite(args: JsonObject, caller: String): String {
        val ttlMinutes = args.str("ttl_minutes")?.toLongOrNull() ?: 1440
        val code = generateSequence { (1..CODE_LENGTH).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("") }
            .first { it !in linkInvites }
        linkInvites[code] = LinkInvite(caller, Instant.now().plusSeconds(ttlMinutes * 60))
        return code
    }

    /**
     * Pairs the code's creator with the caller as InvitationUseCase.acceptInvitation does: an
     * accepted pairing invite from creator to caller and an active relation, in which the profile
     * with role "active" is the active side (the creator when the roles don't tell). Answers the
     * invitation's id.
     */
    private fun redeemLinkInvite(args: JsonObject, caller: String): String {
        val invite = linkInvites[args.str("p_code")?.trim()?.uppercase()]
        if (invite == null || invite.used || invite.expiresAt <= Instant.now() || invite.creatorId == caller) {
            throw restError(400, "P0001", "Invalid or expired invitation code")
        }
        invite.used = true
        val creator = find("profiles", invite.creatorId)
        val redeemer = find("profiles", caller)
        val creatorIsActive = creator?.str("role") == "active" || redeemer?.str("role") != "active"
        val confirm = creator?.get("require_relation_termination_approval") as? JsonPrimitive ?: JsonPrimitive(false)
        val now = now()
        val invitationId = UUID.randomUUID().toString()
        tables.getValue("pairing_invites") += buildJsonObject {
            put("id", invitationId)
            put("created_at", now)
            put("sender_id", invite.creatorId)
            put("recipient_id", caller)
            put("subject", "")
            put("body", JsonNull)
            put("status", "accepted")
            put("decided_at", now)
            put("termination_requires_confirmation", confirm)
        }
        tables.getValue("relations") += buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("active_id", if (creatorIsActive) invite.creatorId else caller)
            put("passive_id", if (creatorIsActive) caller else invite.creatorId)
            put("created_at", now)
            put("status", "active")
            put("termination_requires_confirmation", confirm)
            put("termination_requested_at", JsonNull)
        }
        return invitationId
    }

    /**
     * Books p_amount (1 when not given) for p_reason to the profile's oath ledger, at most once per
     * profile, reason and effective date, and sets its balance to the sum of the entries not yet
     * expired. Answers whether it booked.
     */
    private fun grantOath(args: JsonObject): Boolean {
        val profileId = args.str("p_profile_id") ?: throw restError(400, "22023", "p_profile_id is required")
        val reason = args.str("p_reason") ?: throw restError(400, "22023", "p_reason is required")
        val date = args.str("p_effective_date") ?: LocalDate.now(ZoneOffset.UTC).toString()
        val ledger = tables.getValue("oath_ledger")
        if (ledger.any { it.str("profile_id") == profileId && it.str("reason") == reason && it.str("effective_date") == date }) {
            return false
        }
        val now = now()
        ledger += buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("profile_id", profileId)
            put("amount", args.str("p_amount")?.toIntOrNull() ?: 1)
            put("reason", reason)
            put("source_type", JsonNull)
            put("source_id", JsonNull)
            put("effective_date", date)
            put("expires_at", LocalDate.parse(date).plusDays(OATH_VALID_DAYS).atStartOfDay(ZoneOffset.UTC).toInstant().toString())
            put("created_at", now)
        }
        val oath = ledger
            .filter { it.str("profile_id") == profileId && instantOrNull(it.str("expires_at"))?.isAfter(Instant.now()) != false }
            .sumOf { it.str("amount")?.toIntOrNull() ?: 0 }
        val balanceColumns = mapOf("profile_id" to JsonPrimitive(profileId), "oath" to JsonPrimitive(oath), "updated_at" to JsonPrimitive(now))
        val newBalance = if (find("profile_balance", profileId, "profile_id") != null) emptyMap() else mapOf("marks" to JsonPrimitive(0), "favor" to JsonPrimitive(0))
        insert("profile_balance", JsonObject(newBalance + balanceColumns), emptyList(), setOf("resolution=merge-duplicates"))
        return true
    }

    /**
     * Ends every relation whose termination was requested 24 hours ago or longer and not
     * answered: each side gets the auto-accept message naming the other, then the relation is
     * deleted. Answers how many ended.
     */
    private fun autoAcceptTerminations(): Int {
        val cutoff = Instant.now().minus(Duration.ofHours(24))
        val expired = tables.getValue("relations").filter {
            it.str("status") == "termination_requested" &&
                instantOrNull(it.str("termination_requested_at") ?: it.str("updated_at"))?.let { at -> at <= cutoff } == true
        }
        for (relation in expired) {
            val active = relation.str("active_id") ?: continue
            val passive = relation.str("passive_id") ?: continue
            for ((from, to) in listOf(active to passive, passive to active)) {
                postMessage(from, to, "relation", relation.str("id"),
                    "msg_relation_termination_request_auto_accept_subject", "msg_relation_termination_request_auto_accept_body")
            }
        }
        remove("relations", expired)
        return expired.size
    }

    /**
     * Sets the active tasks of p_relation_id whose deadline has passed to "rejected", the app's
     * failed state. The deadline is Task.deadline's: max_duration after read_at when the task
     * starts once seen, else after start_at or updated_at. Answers how many it set.
     */
    private fun setExpiredTasksToFailed(args: JsonObject): Int {
        val relationId = args.str("p_relation_id")
        val now = Instant.now()
        val tasks = tables.getValue("task")
        var count = 0
        for (i in tasks.indices) {
            val task = tasks[i]
            if (task.str("relation_id") != relationId || task.str("status") != "active") continue
            val duration = intervalOrNull(task.str("max_duration")) ?: continue
            val base = if (task.str("start_after_seen") == "true") task.str("read_at") else task.str("start_at") ?: task.str("updated_at")
            val deadline = instantOrNull(base)?.plus(duration) ?: continue
            if (now > deadline) {
                tasks[i] = JsonObject(task + mapOf("status" to JsonPrimitive("rejected"), "updated_at" to JsonPrimitive(now.toString())))
                count++
            }
        }
        return count
    }

    /**
     * send_<kind>_message: a message of type kind ("invite" for invite_or_application) about the
     * object p_rule_id/p_task_id/p_punishment_id/p_relation_id, from p_sender_id or the caller to
     * p_recipient_id or the other side of the object's relation. Answers the message id.
     */
    private fun sendMessage(kind: String, args: JsonObject, caller: String): String {
        val type = if (kind == "invite_or_application") "invite" else kind
        val objectId = listOf("p_rule_id", "p_task_id", "p_punishment_id", "p_relation_id").firstNotNullOfOrNull { args.str(it) }
        val sender = args.str("p_sender_id") ?: caller
        val recipient = args.str("p_recipient_id") ?: otherSide(type, objectId, sender)
        return postMessage(sender, recipient, type, objectId, args.str("p_title") ?: "", args.str("p_body"))
    }

    private fun otherSide(type: String, objectId: String?, sender: String): String {
        val tableNames = listOfNotNull(OBJECT_TABLES[type]) + OBJECT_TABLES.values
        val (table, row) = tableNames.firstNotNullOfOrNull { t -> find(t, objectId)?.let { t to it } }
            ?: throw restError(400, "P0001", "No object $objectId for a $type message")
        val relation = if (table == "relations") row else find("relations", row.str("relation_id"))
            ?: throw restError(400, "P0001", "No relation for $type $objectId")
        return (if (relation.str("active_id") == sender) relation.str("passive_id") else relation.str("active_id"))
            ?: throw restError(400, "P0001", "Relation ${relation.str("id")} has no other side")
    }

    /** Writes message, message_sender and message_recipient, so both mailboxes show it. */
    private fun postMessage(sender: String, recipient: String, type: String, objectId: String?, subject: String, body: String?): String {
        val id = UUID.randomUUID().toString()
        val now = now()
        tables.getValue("message") += buildJsonObject {
            put("id", id)
            put("sender_id", sender)
            put("type", type)
            put("object_id", objectId)
            put("subject", subject)
            put("body", body)
            put("has_attachment", false)
            put("created_at", now)
            put("updated_at", now)
        }
        tables.getValue("message_sender") += buildJsonObject {
            put("message_id", id)
            put("sender_id", sender)
            put("archived_at", JsonNull)
            put("created_at", now)
        }
        tables.getValue("message_recipient") += buildJsonObject {
            put("message_id", id)
            put("recipient_id", recipient)
            put("read_at", JsonNull)
            put("archived_at", JsonNull)
            put("created_at", now)
        }
        return id
    }

    // ----- tables and views -----

    private fun source(table: String): List<JsonObject> = when (table) {
        "message_full_info" -> messageFullInfo()
        "invitation_with_names" -> invitationWithNames()
        else -> tables[table]?.toList() ?: throw restError(404, "42P01", "relation \"public.$table\" does not exist")
    }

    private fun writable(table: String): MutableList<JsonObject> = tables[table]
        ?: if (table == "message_full_info" || table == "invitation_with_names") {
            throw restError(405, "55000", "cannot change the view \"$table\"")
        } else {
            throw restError(404, "42P01", "relation \"public.$table\" does not exist")
        }

    /** The columns' defaults: a new id for tables keyed by id, created_at now. */
    private fun withDefaults(table: String, row: JsonObject): JsonObject {
        val defaults = buildMap<String, JsonElement> {
            if (TABLE_KEYS[table] == listOf("id")) put("id", JsonPrimitive(UUID.randomUUID().toString()))
            put("created_at", JsonPrimitive(now()))
        }
        return JsonObject(defaults + row)
    }

    private fun remove(table: String, doomed: List<JsonObject>) {
        if (doomed.isEmpty()) return
        tables.getValue(table).removeIf { row -> doomed.any { it === row } }
        for ((parent, children) in CASCADES) {
            val (parentTable, parentColumn) = parent.split('.')
            if (parentTable != table) continue
            val keys = doomed.mapNotNull { it[parentColumn]?.takeUnless { k -> k is JsonNull } }
            for (child in children) {
                val (childTable, childColumn) = child.split('.')
                remove(childTable, tables.getValue(childTable).filter { row -> keys.any { same(it, row[childColumn]) } })
            }
        }
    }

    private fun find(table: String, id: String?, column: String = "id"): JsonObject? =
        id?.let { tables.getValue(table).firstOrNull { row -> row.str(column) == id } }

    private fun displayName(profileId: String?): String = find("profiles", profileId)?.str("display_name") ?: ""

    /** One row per message and recipient, newest first, with both names and both archive marks. */
    private fun messageFullInfo(): List<JsonObject> = tables.getValue("message_recipient").mapNotNull { recipient ->
        val message = find("message", recipient.str("message_id")) ?: return@mapNotNull null
        val sender = tables.getValue("message_sender").firstOrNull { it.str("message_id") == message.str("id") }
        buildJsonObject {
            for (c in listOf("id", "sender_id", "type", "object_id", "subject", "body", "has_attachment", "created_at")) put(c, message[c] ?: JsonNull)
            put("sender_name", displayName(message.str("sender_id")))
            put("recipient_id", recipient["recipient_id"] ?: JsonNull)
            put("recipient_name", displayName(recipient.str("recipient_id")))
            put("read_at", recipient["read_at"] ?: JsonNull)
            put("sender_archived_at", sender?.get("archived_at") ?: JsonNull)
            put("recipient_archived_at", recipient["archived_at"] ?: JsonNull)
        }
    }.sortedWith(orderOf("created_at.desc"))

    /** The pairing invites with their sender's and recipient's display names. */
    private fun invitationWithNames(): List<JsonObject> = tables.getValue("pairing_invites").map { invite ->
        JsonObject(invite + mapOf(
            "sender_name" to JsonPrimitive(displayName(invite.str("sender_id"))),
            "recipient_name" to JsonPrimitive(displayName(invite.str("recipient_id"))),
        ))
    }

    private fun now(): String = Instant.now().toString()
}

// ----- PostgREST's query language -----

/** The select, order, limit, offset, on_conflict and filter parameters of one request. */
private class Query(params: List<Pair<String, String>>) {
    var columns: List<String>? = null
    var order: Comparator<JsonObject>? = null
    var limit: Int? = null
    var offset = 0
    var onConflict: List<String>? = null
    private val predicates = mutableListOf<Pred>()

    init {
        for ((key, value) in params) when (key) {
            "select" -> columns = value.split(',').map { it.trim() }.takeUnless { "*" in it }
            "order" -> order = orderOf(value)
            "limit" -> limit = value.toIntOrNull() ?: throw restError(400, "PGRST102", "limit must be a number")
            "offset" -> offset = value.toIntOrNull() ?: throw restError(400, "PGRST102", "offset must be a number")
            "on_conflict" -> onConflict = value.split(',').map { it.trim() }
            "or", "and" -> predicates += logic(key, value)
            else -> predicates += filter(key, value)
        }
    }

    fun where(row: JsonObject): Boolean? = allOf(predicates)(row)

    fun project(row: JsonObject): JsonObject = columns?.let { cs -> JsonObject(cs.associateWith { row[it] ?: JsonNull }) } ?: row
}

/** `or=(a.eq.1,and(b.gt.2,c.is.null))` and the like, nested to any depth. */
private fun logic(op: String, value: String): Pred {
    if (!value.startsWith("(") || !value.endsWith(")")) throw restError(400, "PGRST100", "failed to parse logic tree ($value)")
    val parts = splitTop(value.substring(1, value.length - 1)).map { item ->
        val s = item.trim()
        when {
            s.substringBefore('(') == "and" || s.substringBefore('(') == "or" -> logic(s.substringBefore('('), s.substring(s.indexOf('(')))
            s.indexOf('.') > 0 -> filter(s.substringBefore('.'), s.substringAfter('.'))
            else -> throw restError(400, "PGRST100", "failed to parse logic tree ($value)")
        }
    }
    return if (op == "or") anyOf(parts) else allOf(parts)
}

/** One column filter such as `eq.x`, `in.(a,b)`, `is.null`, `lte.2024-01-01T00:00:00Z`. */
private fun filter(column: String, expr: String): Pred {
    val op = expr.substringBefore('.', "")
    val value = expr.substringAfter('.').removeSurrounding("\"")
    fun compared(test: (Int) -> Boolean): Pred = { row -> compareTo(row[column], value)?.let(test) }
    return when (op) {
        "eq" -> compared { it == 0 }
        "neq" -> compared { it != 0 }
        "gt" -> compared { it > 0 }
        "gte" -> compared { it >= 0 }
        "lt" -> compared { it < 0 }
        "lte" -> compared { it <= 0 }
        "is" -> when (value.lowercase()) {
            "null", "unknown" -> { row -> row[column].isNull() }
            "true", "false" -> { row -> (row[column] as? JsonPrimitive)?.booleanOrNull == value.toBoolean() }
            else -> throw restError(400, "PGRST100", "failed to parse filter ($expr)")
        }
        "in" -> {
            val items = splitTop(value.removeSurrounding("(", ")")).map { it.trim().removeSurrounding("\"") }.filter { it.isNotEmpty() }
            val inList: Pred = { row -> if (row[column].isNull()) null else items.any { compareTo(row[column], it) == 0 } }
            inList
        }
        else -> throw restError(400, "PGRST100", "failed to parse filter ($expr)")
    }
}

/** `col.desc.nullsfirst,other.asc`: nulls come last ascending and first descending unless told. */
private fun orderOf(value: String): Comparator<JsonObject> = value.split(',').map { term ->
    val parts = term.trim().split('.')
    val column = parts[0]
    val desc = "desc" in parts
    val nullsFirst = if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else desc
    Comparator<JsonObject> { r1, r2 ->
        val a = r1[column]
        val b = r2[column]
        when {
            a.isNull() && b.isNull() -> 0
            a.isNull() -> if (nullsFirst) -1 else 1
            b.isNull() -> if (nullsFirst) 1 else -1
            else -> (compareTo(a, contentOf(b!!)) ?: 0).let { if (desc) -it else it }
        }
    }
}.reduce { acc, next -> acc.then(next) }

private fun allOf(predicates: List<Pred>): Pred = { row ->
    val results = predicates.map { it(row) }
    if (false in results) false else if (null in results) null else true
}

private fun anyOf(predicates: List<Pred>): Pred = { row ->
    val results = predicates.map { it(row) }
    if (true in results) true else if (null in results) null else false
}

/** Splits at the commas outside parentheses and double quotes. */
private fun splitTop(s: String): List<String> {
    val parts = mutableListOf<String>()
    var depth = 0
    var quoted = false
    val current = StringBuilder()
    for (c in s) {
        when {
            c == '"' -> quoted = !quoted
            quoted -> Unit
            c == '(' -> depth++
            c == ')' -> depth--
            c == ',' && depth == 0 -> {
                parts += current.toString()
                current.clear()
                continue
            }
        }
        current.append(c)
    }
    parts += current.toString()
    return parts
}

// ----- values -----

private fun JsonElement?.isNull() = this == null || this is JsonNull

private fun contentOf(e: JsonElement): String = (e as? JsonPrimitive)?.content ?: e.toString()

/** A column's value as text, null when it is missing or SQL null. */
internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

private fun same(a: JsonElement?, b: JsonElement?): Boolean = !a.isNull() && !b.isNull() && compareTo(a, contentOf(b!!)) == 0

/**
 * Compares a stored value with a literal as the stored value's JSON type: numbers numerically,
 * booleans as booleans, text as instants when both sides are timestamps, else as text. Null when
 * the stored value is null (SQL's unknown).
 */
private fun compareTo(stored: JsonElement?, literal: String): Int? {
    if (stored == null || stored is JsonNull) return null
    val p = stored as? JsonPrimitive ?: return stored.toString().compareTo(literal)
    if (!p.isString) {
        p.booleanOrNull?.let { b -> literal.toBooleanStrictOrNull()?.let { return b.compareTo(it) } }
        p.content.toBigDecimalOrNull()?.let { n -> literal.toBigDecimalOrNull()?.let { return n.compareTo(it) } }
    }
    val a = instantOrNull(p.content)
    val b = instantOrNull(literal)
    return if (a != null && b != null) a.compareTo(b) else p.content.compareTo(literal)
}

/** An ISO timestamp (with or without offset, UTC when without) as an instant, else null. */
internal fun instantOrNull(s: String?): Instant? {
    if (s == null || s.length < 19 || s[4] != '-' || s[10] !in "T ") return null
    val iso = s.replace(' ', 'T')
    return runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC) }.getOrNull()
}

/** A Postgres interval as the app writes it: "[-][N day(s) ]HH:MM:SS". */
private fun intervalOrNull(s: String?): Duration? {
    val m = Regex("""(-)?\s*(?:(\d+)\s+days?\s+)?(\d{1,2}):(\d{2}):(\d{2})""").matchEntire(s?.trim() ?: return null) ?: return null
    val (minus, days, hours, minutes, seconds) = m.destructured
    val d = Duration.ofDays(days.toLongOrNull() ?: 0).plusHours(hours.toLong()).plusMinutes(minutes.toLong()).plusSeconds(seconds.toLong())
    return if (minus.isEmpty()) d else d.negated()
}
