package org.pelreren.ersha.dungeon.internal.manager.database

import java.sql.ResultSet

// Reads the stored location text of the selected row
internal object DataStoreGetPlayerLocationOrNullLocationDataClosure2 : (ResultSet) -> String {
    override fun invoke(resultSet: ResultSet): String {
        // Read by name, so the select must include the location column.
        return resultSet.getString("location")
    }
}
