/*
 * Binds UpdateGate as the app-wide RunGate, so every RunGate request receives the singleton
 * UpdateGate.
 */
package org.obdelix.eksiengelplus.gate

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.obdelix.eksiengelplus.ops.runtime.RunGate

@Module @InstallIn(SingletonComponent::class)
abstract class GateModule {
    @Binds abstract fun runGate(gate: UpdateGate): RunGate
}
