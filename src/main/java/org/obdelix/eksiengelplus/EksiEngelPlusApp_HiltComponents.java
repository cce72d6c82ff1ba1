/*
 * Declares the component tree for dependency injection. SingletonC is the root and holds the
 * app-wide modules. Each child is attached by a builder module whose subcomponents attribute names
 * the child and whose Binds method exposes the child's Builder under the library's builder type.
 * The chain runs from SingletonC to ActivityRetainedC and ServiceC, from ActivityRetainedC to
 * ActivityC and ViewModelC, from ActivityC to FragmentC and ViewC, and from FragmentC to
 * ViewWithFragmentC. A child sees every binding of its ancestors, so what AppModule or
 * NetworkModule provides reaches activities and view models.
 */
package org.obdelix.eksiengelplus;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

import org.obdelix.eksiengelplus.di.AppModule;
import org.obdelix.eksiengelplus.feature.lists.AuthorListActivity_GeneratedInjector;
import org.obdelix.eksiengelplus.feature.lists.AuthorListViewModel_HiltModules;
import org.obdelix.eksiengelplus.feature.lists.ListSyncWorker_HiltModule;
import org.obdelix.eksiengelplus.feature.lists.ListsActivity_GeneratedInjector;
import org.obdelix.eksiengelplus.feature.lists.ListsViewModel_HiltModules;
import org.obdelix.eksiengelplus.feature.lists.OperationsActivity_GeneratedInjector;
import org.obdelix.eksiengelplus.feature.lists.di.ListsModule;
import org.obdelix.eksiengelplus.feature.settings.SettingsActivity_GeneratedInjector;
import org.obdelix.eksiengelplus.feature.settings.di.SettingsModule;
import org.obdelix.eksiengelplus.gate.GateActivity_GeneratedInjector;
import org.obdelix.eksiengelplus.gate.GateModule;
import org.obdelix.eksiengelplus.network.di.NetworkModule;
import org.obdelix.eksiengelplus.ops.runtime.HistorySyncWorker_HiltModule;
import org.obdelix.eksiengelplus.ops.runtime.OperationCommandReceiver_GeneratedInjector;
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker_HiltModule;
import org.obdelix.eksiengelplus.ops.runtime.TelemetryWorker_HiltModule;
import org.obdelix.eksiengelplus.ops.runtime.di.OpsModule;
import org.obdelix.eksiengelplus.ops.runtime.di.RunGateModule;

/**
 * A collection of Component interfaces and their builders. They form a hierarchy which demarcate
 * when the object graph starts (creation of the component) and ends (destruction of the
 * component).
 */
public final class EksiEngelPlusApp_HiltComponents {
  /**
   * Private and empty, so the class is never instantiated and only groups the nested components
   * and builder modules. The root carries both the jakarta and the javax Singleton annotation, so
   * singleton-scoped bindings marked with either one are held once per root component.
   */
  private EksiEngelPlusApp_HiltComponents() {
  }

  /**
   * Hilt component for the application.
   */
  @Singleton
  @javax.inject.Singleton
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          GateModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          HistorySyncWorker_HiltModule.class,
          ListSyncWorker_HiltModule.class,
          ListsModule.class,
          NetworkModule.class,
          OperationWorker_HiltModule.class,
          OpsModule.class,
          RunGateModule.class,
          SettingsModule.class,
          TelemetryWorker_HiltModule.class
      }
  )
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      EksiEngelPlusApp_GeneratedInjector,
      OperationCommandReceiver_GeneratedInjector {
  }

  /**
   * Hilt component for services.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * Builder interface for {@link ServiceC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Hilt component for the activity-retained lifecycle.
   */
  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          AuthorListViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          ListsViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * Builder interface for {@link ActivityRetainedC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Hilt component for an activity.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      BrowserActivity_GeneratedInjector,
      AuthorListActivity_GeneratedInjector,
      ListsActivity_GeneratedInjector,
      OperationsActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      GateActivity_GeneratedInjector {
    /**
     * Builder interface for {@link ActivityC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Hilt component for a fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Builder interface for {@link FragmentC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Hilt component for a view.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Builder interface for {@link ViewC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Hilt component for a view inside a fragment.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder interface for {@link ViewWithFragmentC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Hilt component for a ViewModel.
   */
  @Subcomponent(
      modules = {
          AuthorListViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          ListsViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * Builder interface for {@link ViewModelC}.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Module for binding {@link ViewWithFragmentComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    /**
     * Installed only on FragmentC, so ViewWithFragmentC is a child of the fragment component and
     * can reach fragment, activity and app bindings. A request for
     * ViewWithFragmentComponentBuilder returns a ViewWithFragmentC.Builder. Without this binding
     * the builder type has no provider, and the graph fails to build wherever that type is
     * requested.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Module for binding {@link ActivityComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * Installed on ActivityRetainedC, which also implements
     * ActivityComponentManager.ActivityComponentBuilderEntryPoint, the entry point through which
     * an activity's component is started. Each ActivityC built this way implements the injectors
     * for BrowserActivity and the author list, lists, operations, settings and gate activities, so
     * all of them depend on this binding.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Module for binding {@link ActivityRetainedComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Installed on the root SingletonC, which makes ActivityRetainedC a direct child of the
     * application component. The root also implements the entry point that hands out this builder.
     * ActivityRetainedC sits between the root and ActivityC, so ActivityC and ViewModelC inherit
     * its bindings, including the view model KeyModule classes. Dropping this module from the root
     * would leave nothing below it creatable.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Module for binding {@link FragmentComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    /**
     * Installed on ActivityC, so a FragmentC is built from an activity component and sees that
     * activity's bindings. FragmentC in turn installs ViewWithFragmentCBuilderModule, which is the
     * only route to ViewWithFragmentC. FragmentC also implements the fragment view model factory
     * entry point.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Module for binding {@link ViewModelComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * Installed on ActivityRetainedC rather than ActivityC, so ViewModelC is a sibling of
     * ActivityC and cannot see bindings that live only in the activity component. ViewModelC
     * installs the view model BindsModule classes, which pair with the KeyModule classes installed
     * on its parent.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Module for binding {@link ViewComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    /**
     * Installed on ActivityC, so ViewC is a child of the activity component. It is distinct from
     * ViewWithFragmentC, which hangs under FragmentC; the two builders are separate types and each
     * is bound once. ViewC installs no modules of its own.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Module for binding {@link ServiceComponentBuilder}.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * Installed on the root SingletonC, so ServiceC is a direct child of the application
     * component. The root implements ServiceComponentManager.ServiceComponentBuilderEntryPoint to
     * expose this builder. ServiceC installs no modules of its own, so a service sees only what
     * the root provides.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
