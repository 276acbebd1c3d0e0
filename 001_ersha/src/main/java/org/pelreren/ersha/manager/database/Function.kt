/*
 * Exposes the chosen data store as a top-level value that Java code reaches through databaseOf.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.AttributePlus

val database: DataStore = AttributePlus.database.dataStore

@JvmName("databaseOf")
fun getDatabase(): DataStore = database
