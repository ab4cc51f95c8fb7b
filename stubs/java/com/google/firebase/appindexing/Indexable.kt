// Stand-in for Firebase App Indexing's entry (com.google.firebase:firebase-appindexing); see FirebaseAppIndex.kt.
package com.google.firebase.appindexing

class Indexable private constructor(val name: String?, val keywords: List<String>, val description: String?) {

    class Builder {
        private var name: String? = null
        private var keywords: List<String> = emptyList()
        private var description: String? = null

        fun setName(name: String): Builder = apply { this.name = name }

        fun setKeywords(vararg keywords: String): Builder = apply { this.keywords = keywords.toList() }

        fun setDescription(description: String): Builder = apply { this.description = description }

        /**
         * Nothing is checked here; App Indexing's build() refuses an entry without a URL.
         */
        fun build(): Indexable = Indexable(name, keywords, description)
    }
}
