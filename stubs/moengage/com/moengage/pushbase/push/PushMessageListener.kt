// Stand-in for the MoEngage SDK's push-message listener type, which PushListenerHolder keeps; pushes are not handled here.
package com.moengage.pushbase.push

open class PushMessageListener
