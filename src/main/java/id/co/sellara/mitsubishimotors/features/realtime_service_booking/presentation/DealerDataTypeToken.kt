/*
 * Gson type token for DealerModel.Data, letting Gson read and write that type through its captured
 * Type object.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import com.google.gson.reflect.TypeToken
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel

class DealerDataTypeToken : TypeToken<DealerModel.Data>()
