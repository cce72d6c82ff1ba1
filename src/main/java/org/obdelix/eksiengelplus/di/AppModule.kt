/*
 * Hilt singleton bindings that pass the application context to Stores and expose its config and
 * identity repositories, one shared instance each.
 */
package org.obdelix.eksiengelplus.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.datastore.Stores

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Singleton scope means every injection site shares one ConfigRepository built from the
     * application context.
     */
    @Provides @Singleton
    fun configRepository(@ApplicationContext context: Context): ConfigRepository =
        Stores.configRepository(context)

    @Provides @Singleton
    fun identityRepository(@ApplicationContext context: Context): IdentityRepository =
        Stores.identityRepository(context)
}
