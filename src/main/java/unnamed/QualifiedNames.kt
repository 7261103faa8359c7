package unnamed

import kotlin.reflect.KClass
import org.koin.ext.getFullName

/**
 * Gives the class's full name, plus "::value" when the qualifier and its value are both non-null;
 * for example, value "x" gives "Name::x".
 */
fun qualifiedName(clazz: KClass<*>, qualifier: ValueProvider?): String {
    return if (qualifier?.value != null) {
        clazz.getFullName() + "::${qualifier.value}"
    } else clazz.getFullName()
}
