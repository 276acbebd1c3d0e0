package org.pelreren.ersha

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.util.UUID
import org.bukkit.craftbukkit.Console
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir

/** Persistent sources, health and variables kept in one store across restarts and re-joins; one data folder. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class StoreTest {

    lateinit var dir: File

    private var console: Console? = null

    /** Writes what the store needs into the data folder before the first start. */
    open fun configure() {}

    /** A connection to the store the plug-in writes to. */
    abstract fun connect(): Connection

    @BeforeAll
    fun start(@TempDir dir: File) {
        this.dir = dir
        configure()
        start()
    }

    @AfterAll
    fun stop() {
        console?.stop()
    }

    private fun start() {
        // Stops the running server first, so a restart reopens the same store.
        console?.stop()
        console = startServer(dir)
    }

    private fun run(line: String) = console!!.run(line)

    private fun player(name: String) = console!!.player(name)

    /** The [column] of the player's rows in [table]. */
    private fun column(table: String, column: String, player: String): List<String> = connect().use { c ->
        c.prepareStatement("SELECT `$column` FROM `$table` WHERE uniqueId = ?").use { s ->
            s.setString(1, CraftPlayer.offlineUUID(player).toString())
            // Collects the first column of every matching row.
            s.executeQuery().use { r -> generateSequence { if (r.next()) r.getString(1) else null }.toList() }
        }
    }

    @Test
    fun `a persistent source survives a restart and ends after its time, del-persistent removes its row`() {
        run("join Steve")
        // -1 keeps the source with no end; "short" lasts 5.
        run("ap persistent Steve kept 生命力:20 -1")
        run("ap persistent Steve short 生命力:5 5")
        run("ap persistent Steve gone 生命力:1 -1")
        run("ap del-persistent Steve gone")
        // Checked before the restart: del-persistent has already removed the row of "gone".
        assertEquals(setOf("kept", "short"), column("attributeplus_attribute", "source", "Steve").toSet())
        start()
        run("join Steve")
        // 100 + 20 + 5 = 125 while "short" lasts, then 120 once it ends.
        poll { player("Steve").maxHealth == 125.0 }
        poll { player("Steve").maxHealth == 120.0 }
        // The row of the expired source is gone from the store too.
        assertEquals(listOf("kept"), column("attributeplus_attribute", "source", "Steve"))
    }

    @Test
    fun `health and variables are saved on quit, the health given back once on join`() {
        run("join Hana")
        // past the health given back 30 ticks after this join, which would take the row saved below
        console!!.server().awaitTicks(40)
        player("Hana").health = 42.0
        run("quit Hana")
        // Written on quit, so it is readable once quit returns.
        assertEquals(42.0, column("attributeplus_health", "health", "Hana").single().toDouble())
        assertTrue(column("attributeplus_variable", "content", "Hana").single().contains("combatPower"))
        run("join Hana")
        // The row is deleted when the health is given back, so it can be given back only once.
        poll { player("Hana").health == 42.0 && column("attributeplus_health", "health", "Hana").isEmpty() }
    }
}

/** The default store: data.db in the plug-in's folder. */
class SQLiteStoreTest : StoreTest() {
    override fun connect(): Connection = DriverManager.getConnection("jdbc:sqlite:" + File(dir, "plugins/AttributePlus/data.db"))
}

/** config.yml sql.enable: the MariaDB server on loopback that .ci/run starts, in a database of this test's own. */
class MySQLStoreTest : StoreTest() {

    /**
     * A random database per run, so runs never see each other's rows; it is dropped in drop().
     */
    private val database = "attributeplus_" + UUID.randomUUID().toString().replace("-", "")

    private fun connect(database: String): Connection =
        DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/$database", "attributeplus", "attributeplus")

    override fun connect(): Connection = connect(database)

    override fun configure() {
        File(dir, "plugins/AttributePlus").mkdirs()
        File(dir, "plugins/AttributePlus/config.yml").writeText(
            "sql:\n  enable: true\n  host: 127.0.0.1\n  port: 3306\n  user: attributeplus\n  password: attributeplus\n  database: $database\n"
        )
    }

    @AfterAll
    fun drop() {
        // The server is stopped before the drop. connect("") opens no database, so the one being
        // dropped is not in use.
        stop()
        connect("").use { it.createStatement().execute("DROP DATABASE IF EXISTS `$database`") }
    }
}
