/*
 * Registers five view model classes in the module's root scope, each paired with the definition
 * function that constructs it. Every block follows the same steps: it makes options, builds a
 * Kind.Factory BeanDefinition with no secondary types, adds it to the module's definitions and
 * marks it for Koin's Android view model lookup. As factories, they run the definition function
 * again on every resolution instead of reusing an instance. All five definition functions resolve
 * SpkRemoteRepository, so the repository module must be loaded too.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition

// Each view model is registered as a factory definition and flagged as a view model.
internal fun Module.spkViewModelsModule() {
    val searchOptions = makeOptions(false)
    val searchDefinition = BeanDefinition(rootScope, SPKSearchViewModel::class, null, primaryViewModelDefinition, Kind.Factory, emptyList(), searchOptions)
    definitions.addDefinition(searchDefinition)
    // The flag goes onto the same object already added, so the stored definition carries it.
    searchDefinition.setIsViewModel()

    val trackingOptions = makeOptions(false)
    val trackingDefinition = BeanDefinition(rootScope, SpkTrackingViewModel::class, null, secondaryViewModelDefinition, Kind.Factory, emptyList(), trackingOptions)
    definitions.addDefinition(trackingDefinition)
    trackingDefinition.setIsViewModel()

    val confirmDeliveryOptions = makeOptions(false)
    val confirmDeliveryDefinition = BeanDefinition(rootScope, SPKConfirmDeliveryViewModel::class, null, tertiaryViewModelDefinition, Kind.Factory, emptyList(), confirmDeliveryOptions)
    definitions.addDefinition(confirmDeliveryDefinition)
    confirmDeliveryDefinition.setIsViewModel()

    val pdiOptions = makeOptions(false)
    val pdiDefinition = BeanDefinition(rootScope, PDIViewModel::class, null, quaternaryViewModelDefinition, Kind.Factory, emptyList(), pdiOptions)
    definitions.addDefinition(pdiDefinition)
    pdiDefinition.setIsViewModel()

    val signatureOptions = makeOptions(false)
    val signatureDefinition = BeanDefinition(rootScope, SpkSignatureViewModel::class, null, quinaryViewModelDefinition, Kind.Factory, emptyList(), signatureOptions)
    definitions.addDefinition(signatureDefinition)
    signatureDefinition.setIsViewModel()
}
