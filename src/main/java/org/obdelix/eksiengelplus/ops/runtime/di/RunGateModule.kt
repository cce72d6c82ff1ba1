/*
 * Declares RunGate as an optional binding, so the operation worker receives Optional<RunGate>:
 * present when a module binds one (GateModule binds UpdateGate), empty otherwise.
 */
package org.obdelix.eksiengelplus.ops.runtime.di

import dagger.BindsOptionalOf
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.obdelix.eksiengelplus.ops.runtime.RunGate

@Module @InstallIn(SingletonComponent::class)
abstract class RunGateModule {
    @BindsOptionalOf abstract fun runGate(): RunGate
}
