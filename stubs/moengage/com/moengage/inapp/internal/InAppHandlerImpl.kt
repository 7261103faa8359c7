// Stand-in for the MoEngage in-app module's handler that the mirror InAppManager instantiates by class. The in-app
// module is not part of the app, as in an app built without it: the class cannot be instantiated (abstract), so
// InAppManager logs "InApp Module not present" and hands nothing on.
package com.moengage.inapp.internal

import com.moengage.core.internal.inapp.InAppHandler

abstract class InAppHandlerImpl : InAppHandler
