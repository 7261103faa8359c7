/*
 * Binds one JSON-described button in a RecyclerView row: the label becomes its text, and a click
 * hands an enriched copy of its payload to the optional callback.
 */
package unnamed

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

class ButtonViewHolder (
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val button: Button = itemView.findViewById(R.id.a)

    fun bindData(
        dataButton: String,
        rn: ((JSONObject) -> Unit)?
    ) {
        val json = JSONObject(dataButton)
        // The payload value is re-parsed, so it must be a JSON object; get throws if payload, type
        // or label is absent.
        val payload = JSONObject(json.get("payload").toString())
        payload.put("type",json.get("type"))
        payload.put("message",json.get("label"))
        button.text = json.get("label").toString()
        button.setOnClickListener(ButtonClickListener(rn,payload))
    }
    class ButtonClickListener(
        private val rn: ((JSONObject) -> Unit)?,
        private val payload : JSONObject
    ): ClickThrottleListener(){
        override fun onThrottledClick(v: View?) {
            rn?.invoke(payload)
        }
    }
}
