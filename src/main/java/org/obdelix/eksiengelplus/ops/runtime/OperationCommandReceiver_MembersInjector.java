/*
 * Sets the commands field of an OperationCommandReceiver. injectMembers fetches an
 * OperationCommandBus from the provider on every call and passes it to injectCommands.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class OperationCommandReceiver_MembersInjector implements MembersInjector<OperationCommandReceiver> {
  private final Provider<OperationCommandBus> commandsProvider;

  private OperationCommandReceiver_MembersInjector(
      Provider<OperationCommandBus> commandsProvider) {
    this.commandsProvider = commandsProvider;
  }

  @Override
  public void injectMembers(OperationCommandReceiver instance) {
    injectCommands(instance, commandsProvider.get());
  }

  public static MembersInjector<OperationCommandReceiver> create(
      Provider<OperationCommandBus> commandsProvider) {
    return new OperationCommandReceiver_MembersInjector(commandsProvider);
  }

  public static void injectCommands(OperationCommandReceiver instance,
      OperationCommandBus commands) {
    // The field is assigned directly, so commands must stay non-private and visible in this
    // package, or this stops compiling.
    instance.commands = commands;
  }
}
