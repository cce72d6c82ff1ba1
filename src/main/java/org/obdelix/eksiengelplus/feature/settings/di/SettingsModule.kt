/*
 * Provides one app-wide Maintenance object for the settings screen, built on the Room database.
 * Each maintenance action is passed in as a lambda that counts rows, clears tables, or adds up the
 * sizes of the database files. The lambdas run only when Maintenance calls them, so every count or
 * size reflects the database at that moment.
 */
package org.obdelix.eksiengelplus.feature.settings.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.RegistrationDateCacheEntity
import org.obdelix.eksiengelplus.feature.settings.Maintenance
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker

@Module
@InstallIn(SingletonComponent::class)
object SettingsModule {

    /**
     * Ayarlar ekranındaki bakım işlemlerini (sayımlar, DB boyutu, temizleme) veritabanına bağlar.
     */
    @Provides @Singleton
    fun maintenance(
        db: EksiDatabase,
        @ApplicationContext context: Context
    ): Maintenance = Maintenance(
        liveCount = { OperationWorker.liveCount(db) },
        regDateCount = { db.registrationDates().size() },
        regDateExpired = { cutoff -> db.registrationDates().expiredCount(cutoff) },
        dbSizeBytes = {
            // Room WAL modunda yazmalar önce -wal dosyasına gider; mevcut olan bileşenlerin boyutları toplanır.
            listOf("", "-wal", "-shm")
                .map { context.getDatabasePath("${EksiDatabase.FILE_NAME}$it") }
                .filter { it.exists() }
                .sumOf { it.length() }
        },
        clearRegDates = { db.registrationDates().clear() },
        clearAll = { db.clearAllTables() },
        retentionMs = RegistrationDateCacheEntity.TTL_MS
    )
}
