// Stand-in for Firebase Cloud Firestore (com.google.firebase:firebase-firestore, not served here):
// one in-memory document store per JVM. Documents are maps, kept per collection path (sub-collections
// are paths such as "users/<id>/history"); reads hand out copies; every call completes at once with a
// play-services Task, so kotlinx.coroutines.tasks.await works on it.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {

    // collection path -> document id -> fields; guarded by synchronized(store)
    internal val store = HashMap<String, LinkedHashMap<String, MutableMap<String, Any?>>>()

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        private val MERGE = SetOptions(true)

        /** Fields given to set() overwrite their namesakes; the document's other fields stay. */
        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val orders: List<Pair<String, Direction>>,
    private val limit: Long?
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction): Query = Query(db, path, orders + (field to direction), limit)

    fun limit(limit: Long): Query = Query(db, path, orders, limit)

    fun get(): Task<QuerySnapshot> {
        val docs = synchronized(db.store) {
            db.store[path].orEmpty().map { (id, fields) -> DocumentSnapshot(id, HashMap(fields)) }
        }
        // Like Firestore, ordering by a field leaves out the documents that lack it.
        var result = docs.filter { doc -> orders.all { (field, _) -> doc.data!![field] != null } }
        // Ties keep insertion order here; Firestore breaks them by document id.
        for ((field, direction) in orders.asReversed()) {
            val byField = Comparator<DocumentSnapshot> { a, b -> compareFieldValues(a.data!![field]!!, b.data!![field]!!) }
            result = result.sortedWith(if (direction == Direction.ASCENDING) byField else byField.reversed())
        }
        if (limit != null) result = result.take(limit.toInt())
        return Tasks.forResult(QuerySnapshot(result))
    }

    private fun compareFieldValues(a: Any, b: Any): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        a is Boolean && b is Boolean -> a.compareTo(b)
        // Different types: Firestore orders booleans before numbers before strings.
        else -> typeRank(a).compareTo(typeRank(b))
    }

    /**
     * All other types share one rank here; Firestore orders them, timestamps before strings.
     */
    private fun typeRank(value: Any): Int = when (value) {
        is Boolean -> 0
        is Number -> 1
        is String -> 2
        else -> 3
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) :
    Query(db, path, emptyList(), null) {

    fun document(id: String): DocumentReference = DocumentReference(db, path, id)
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    private val collectionPath: String,
    val id: String
) {
    fun collection(path: String): CollectionReference = CollectionReference(db, "$collectionPath/$id/$path")

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> {
        synchronized(db.store) {
            val docs = db.store.getOrPut(collectionPath) { LinkedHashMap() }
            val existing = docs[id]
            // Merge here is shallow: a nested map replaces the stored one whole, while Firestore
            // merges nested maps field by field.
            if (options.merge && existing != null) existing.putAll(data) else docs[id] = HashMap(data)
        }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        synchronized(db.store) { db.store[collectionPath]?.remove(id) }
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> {
        val fields = synchronized(db.store) { db.store[collectionPath]?.get(id)?.let { HashMap(it) } }
        return Tasks.forResult(DocumentSnapshot(id, fields))
    }
}

/** A copy of one document as it was read; data is null when the document does not exist. */
class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>?) {

    fun exists(): Boolean = data != null

    fun getString(field: String): String? = data?.get(field) as String?

    /** Numbers stored as Int or Long both read back as Long. */
    fun getLong(field: String): Long? = (data?.get(field) as Number?)?.toLong()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
