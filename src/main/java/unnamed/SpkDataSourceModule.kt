package unnamed

import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource

// Registers the data source as a single definition.
internal fun ai1.spkDataSourceModule() {
    val options = e(false, false)
    // The repository definition resolves this type, so it must stay registered.
    val definition = zb(b(), SPKDataSource::class, null, spkDataSourceDefinition, j51.Single, emptyList(), options)
    fi1.a(a(), definition)
}
