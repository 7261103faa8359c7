/*
 * Wraps an existing Action with a coupon code by passing it to Action's copy constructor. toString
 * prints actionType, payload and the quoted code.
 */
package unnamed

import androidx.annotation.VisibleForTesting

class CouponAction @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) constructor(
        action: Action,
        val couponCode: String
) : Action(action) {

    override fun toString(): String {
        return "CouponAction(" +
                "actionType=" + actionType +
                ", payload=" + payload +
                ", couponCode='" + couponCode + '\''.toString() +
                ')'.toString()
    }
}
