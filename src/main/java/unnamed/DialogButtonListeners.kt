package unnamed

import android.content.DialogInterface

/*
 * Dialog buttons given a listener object (a `(DialogInterface) -> Unit` class such as the home screen's dialog actions)
 * instead of a lambda: the listener gets the dialog.
 */

fun DialogBuilder<*>.setPositiveButton(i: Int, listener: (DialogInterface) -> Unit) = setPositiveButton(i) { listener(it) }

fun DialogBuilder<*>.setNegativeButton(i: Int, listener: (DialogInterface) -> Unit) = setNegativeButton(i) { listener(it) }

fun DialogBuilder<*>.setPositiveText(buttonText: String, listener: (DialogInterface) -> Unit) = setPositiveText(buttonText) { listener(it) }

fun DialogBuilder<*>.setNegativeText(buttonText: String, listener: (DialogInterface) -> Unit) = setNegativeText(buttonText) { listener(it) }

fun DialogBuilder<*>.setNeutralText(buttonText: String, listener: (DialogInterface) -> Unit) = setNeutralText(buttonText) { listener(it) }
