package unnamed

// Registers the repository as a single definition.
internal fun ai1.spkRepositoryModule() {
    val options = e(false, false)
    // All five view model definitions resolve this repository type.
    val definition = zb(b(), SpkRemoteRepository::class, null, spkRepositoryDefinition, j51.Single, emptyList(), options)
    fi1.a(a(), definition)
}
