/*
 * Guice module that builds QualityController and QualityJobController once, eagerly, when the
 * injector starts.
 */
package controllers

import com.google.inject.AbstractModule

class Module extends AbstractModule {
  override def configure() = {
    bind(classOf[QualityController]).asEagerSingleton()
    bind(classOf[QualityJobController]).asEagerSingleton()
  }
}
