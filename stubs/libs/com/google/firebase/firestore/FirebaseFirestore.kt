/*
 * Stand-in for Firebase Firestore (com.google.firebase:firebase-firestore), which is not served here and
 * needs Google's servers: a small store in the app's process. Documents live in memory by collection path,
 * queries order them for real, and live listeners hear every change of their collection.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import java.util.UUID

class FirebaseFirestore private constructor() {

    internal val collections = mutableMapOf<String, MutableList<DocumentSnapshot>>()
    internal val listeners = mutableMapOf<String, MutableList<() -> Unit>>()

    fun collection(path: String) = CollectionReference(this, path)

    internal fun add(path: String, data: Map<String, Any?>): DocumentReference {
        val id = UUID.randomUUID().toString()
        collections.getOrPut(path) { mutableListOf() }.add(DocumentSnapshot(id, data.toMap()))
        listeners[path]?.toList()?.forEach { main.post(it) }
        return DocumentReference(this, "$path/$id")
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also { instance = it }
    }
}

class DocumentReference internal constructor(private val store: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(name: String) = CollectionReference(store, "$path/$name")
}

open class Query internal constructor(
    internal val store: FirebaseFirestore,
    internal val path: String,
    private val orderField: String?,
    private val direction: Direction
) {
    enum class Direction { ASCENDING, DESCENDING }

    /**
     * Each orderBy replaces the earlier order, where Firestore adds it as a further sort key.
     */
    fun orderBy(field: String, direction: Direction) = Query(store, path, field, direction)

    @Suppress("UNCHECKED_CAST")
    private fun snapshot(): QuerySnapshot {
        val documents = store.collections[path].orEmpty().toList()
        val ordered = if (orderField == null) documents else {
            // Documents lacking the field sort first as null; Firestore leaves them out of an
            // ordered query.
            val ascending = documents.sortedWith(compareBy { it.data[orderField] as Comparable<Any>? })
            if (direction == Direction.ASCENDING) ascending else ascending.reversed()
        }
        return QuerySnapshot(ordered)
    }

    /**
     * Hears the collection now and after each change, on the main thread, until removed.
     */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val call = { listener.onEvent(snapshot(), null) }
        store.listeners.getOrPut(path) { mutableListOf() }.add(call)
        Handler(Looper.getMainLooper()).post(call)
        return ListenerRegistration { store.listeners[path]?.remove(call) }
    }
}

class CollectionReference internal constructor(store: FirebaseFirestore, path: String) :
    Query(store, path, null, Direction.ASCENDING) {

    fun document(id: String) = DocumentReference(store, "$path/$id")

    fun add(data: Map<String, Any?>): Task<DocumentReference> = Tasks.forResult(store.add(path, data))
}

class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>) {
    fun <T> toObject(valueType: Class<T>): T? = gson.fromJson(gson.toJsonTree(data), valueType)

    private companion object {
        val gson = Gson()
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
