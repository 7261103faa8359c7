package unnamed

// Each view model is registered as a factory definition and flagged as a view model.
internal fun ai1.spkViewModelsModule() {
    // All five registrations follow the same three steps, so a new view model needs its own
    // definition object and both calls.
    val searchOptions = e(false)
    val searchDefinition = zb(b(), SPKSearchViewModel::class, null, primaryViewModelDefinition, j51.Factory, emptyList(), searchOptions)
    fi1.a(a(), searchDefinition)
    ci1.a(searchDefinition)

    val trackingOptions = e(false)
    val trackingDefinition = zb(b(), SpkTrackingViewModel::class, null, secondaryViewModelDefinition, j51.Factory, emptyList(), trackingOptions)
    fi1.a(a(), trackingDefinition)
    ci1.a(trackingDefinition)

    val confirmDeliveryOptions = e(false)
    val confirmDeliveryDefinition = zb(b(), SpkConfirmDeliveryViewModel::class, null, tertiaryViewModelDefinition, j51.Factory, emptyList(), confirmDeliveryOptions)
    fi1.a(a(), confirmDeliveryDefinition)
    ci1.a(confirmDeliveryDefinition)

    // The definition objects are numbered in registration order: primary is search and quinary is
    // signature.
    val pdiOptions = e(false)
    val pdiDefinition = zb(b(), PdiViewModel::class, null, quaternaryViewModelDefinition, j51.Factory, emptyList(), pdiOptions)
    fi1.a(a(), pdiDefinition)
    ci1.a(pdiDefinition)

    val signatureOptions = e(false)
    val signatureDefinition = zb(b(), SpkSignatureViewModel::class, null, quinaryViewModelDefinition, j51.Factory, emptyList(), signatureOptions)
    fi1.a(a(), signatureDefinition)
    ci1.a(signatureDefinition)
}
