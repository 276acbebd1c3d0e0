/*
 * Tracks cooldowns as absolute expiry times in milliseconds, grouped first by key and then by
 * entity UUID. Every public method creates the key's CoolingObject on demand, resetCooling
 * included.
 */
package org.pelreren.ersha.script

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.LivingEntity

class CoolingManager {
    private val objects = ConcurrentHashMap<String, CoolingObject>()

    class CoolingObject(key: String) {
        val data = HashMap<UUID, Long>()

        fun sendCooling(uuid: UUID, time: Double): Long {
            // Expiry is now plus seconds times 1000, e.g. time 1.5 at t=10000 stores 11500.
            val cooling = System.currentTimeMillis() + (1000 * time).toLong()
            this.data[uuid] = cooling
            return cooling
        }

        fun resetCooling(uuid: UUID) {
            data.remove(uuid)
        }

        // A next of -1 only checks the cooling without starting a new one
        fun hasNext(uuid: UUID, next: Double = -1.0): Boolean {
            val current = System.currentTimeMillis()
            val cooling = data.getOrDefault(uuid, -1L)
            // An expiry equal to the current time already counts as over: with 11500 stored, a
            // check at 11499 returns false and one at 11500 returns true.
            if (cooling == -1L || cooling <= current) {
                data.remove(uuid)
                if (next != -1.0) {
                    this.sendCooling(uuid, next)
                }
                return true
            }
            return false
        }
    }

    fun hasNext(key: String, entity: LivingEntity, time: Double): Boolean {
        return hasNext(key, entity.uniqueId, time)
    }

    fun hasNext(key: String, uuid: UUID, time: Double): Boolean {
        return this.objects.computeIfAbsent(key, ::CoolingObject).hasNext(uuid, time)
    }

    fun resetCooling(key: String, uuid: UUID) {
        this.objects.computeIfAbsent(key, ::CoolingObject).resetCooling(uuid)
    }

    fun sendCooling(key: String, uuid: UUID, time: Double) {
        this.objects.computeIfAbsent(key, ::CoolingObject).sendCooling(uuid, time)
    }

}
