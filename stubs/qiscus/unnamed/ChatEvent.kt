// Stand-in for the Qiscus chat SDK's "comment received" event (not served), under the name the app subscribes to:
// the stand-in's QiscusApi posts one on EventBus for each reply that reaches a room.
package unnamed

import com.qiscus.sdk.chat.core.data.model.QiscusComment

class ChatEvent(val comment: QiscusComment)
