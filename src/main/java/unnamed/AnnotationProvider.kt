package unnamed

import java.lang.annotation.Annotation

/**
 * Interface for objects that can provide a list of annotations.
 */
interface AnnotationProvider {
    /**
     * Returns java.lang.annotation.Annotation instances, not Kotlin annotation types.
     */
    fun getAnnotations(): List<Annotation>
}
