package org.pelreren.ersha

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.util.UUID
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Persistent sources, health and variables kept in one store across restarts and re-joins. */
abstract class StoreTest {

    @TempDir
    lateinit var dir: File

    private var console: Console? = null

    @AfterEach
    fun stop() {
        console?.stop()
    }

    /** A connection to the store the plug-in writes to. */
    abstract fun connect(): Connection

    private fun start() {
        console?.stop()
        console = startServer(dir).also { it.run("join Steve") }
    }

    private fun run(line: String) = console!!.run(line)

    private fun steve() = console!!.player("Steve")

    private fun column(table: String, column: String): List<String> = connect().use { c ->
        c.createStatement().executeQuery("SELECT `$column` FROM `$table`").use { r ->
            generateSequence { if (r.next()) r.getString(1) else null }.toList()
        }
    }

    @Test
    fun `a persistent source survives a restart and ends after its time, del-persistent removes its row`() {
        start()
        run("ap persistent Steve kept 生命力:20 -1")
        run("ap persistent Steve short 生命力:5 5")
        run("ap persistent Steve gone 生命力:1 -1")
        run("ap del-persistent Steve gone")
        assertEquals(setOf("kept", "short"), column("attributeplus_attribute", "source").toSet())
        start()
        poll { steve().maxHealth == 125.0 }
        poll { steve().maxHealth == 120.0 }
        assertEquals(listOf("kept"), column("attributeplus_attribute", "source"))
    }

    @Test
    fun `health and variables are saved on quit, the health given back once on join`() {
        start()
        // past the health given back 30 ticks after this join, which would take the row saved below
        console!!.server().awaitTicks(40)
        steve().health = 42.0
        run("quit Steve")
        assertEquals(42.0, column("attributeplus_health", "health").single().toDouble())
        assertTrue(column("attributeplus_variable", "content").single().contains("combatPower"))
        run("join Steve")
        poll { steve().health == 42.0 && column("attributeplus_health", "health").isEmpty() }
    }
}

/** The default store: data.db in the plug-in's folder. */
class SQLiteStoreTest : StoreTest() {
    override fun connect(): Connection = DriverManager.getConnection("jdbc:sqlite:" + File(dir, "plugins/AttributePlus/data.db"))
}

/** config.yml sql.enable: the MariaDB server on loopback that .ci/run starts, in a database of this test's own. */
class MySQLStoreTest : StoreTest() {

    private val database = "attributeplus_" + UUID.randomUUID().toString().replace("-", "")

    private fun connect(database: String): Connection =
        DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/$database", "attributeplus", "attributeplus")

    override fun connect(): Connection = connect(database)

    @BeforeEach
    fun configure() {
        File(dir, "plugins/AttributePlus").mkdirs()
        File(dir, "plugins/AttributePlus/config.yml").writeText(
            "sql:\n  enable: true\n  host: 127.0.0.1\n  port: 3306\n  user: attributeplus\n  password: attributeplus\n  database: $database\n"
        )
    }

    @AfterEach
    fun drop() {
        stop()
        connect("").use { it.createStatement().execute("DROP DATABASE IF EXISTS `$database`") }
    }
}
